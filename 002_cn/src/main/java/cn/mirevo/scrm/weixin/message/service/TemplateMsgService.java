package cn.mirevo.scrm.weixin.message.service;

import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.TemplateSendJobFinishEvent;
import cn.mirevo.scrm.weixin.template.req.SendTemplateMsgReq;

/**
 * send returns the WeChat message id, and the final result arrives separately through
 * onTemplateSendJobFinish. checkAndSetTemplate throws when the template is not the account's own.
 */
public interface TemplateMsgService {

    /**
     * 一对一发送模板消息
     * @param sendDto 参数
     * @return 微信消息id
     */
    String send(SendTemplateMsgReq sendDto);

    /**
     * 模板消息发送完成回调
     * @param event 事件
     */
    void onTemplateSendJobFinish(TemplateSendJobFinishEvent event);

    /**
     * 校验模板id是否为自己创建的模板
     * 是：校验模板库中是否存在此模板，如果不存在，则通过微信sdk获取模板详情并插入
     * 否：抛出自定义异常-无模板发送权限
     * @param appId 公众号appId
     * @param templateId 模板id
     */
    void checkAndSetTemplate(String appId, String templateId);

    /**
     * 拉取公众号消息模板list
     */
    void pullOfficialMsgTemplate();
}
