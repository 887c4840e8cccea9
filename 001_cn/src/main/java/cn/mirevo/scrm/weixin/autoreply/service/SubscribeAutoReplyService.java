package cn.mirevo.scrm.weixin.autoreply.service;

import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyBatchAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDelReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyModReq;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.AutoReplyListResp;

import java.util.List;

/**
 * onSubscribe here takes a qrcodeId, while the activity service's onSubscribe takes a ticket and
 * an activity id. Rule management mirrors RecvMsgAutoReplyService, and batch add takes one
 * AutoReplyBatchAddReq.
 */
public interface SubscribeAutoReplyService {
    /**
     * 处理关注公众号
     *
     * @param appId   appId
     * @param openId  openId
     * @param qrcodeId qrcodeId
     * @return true：已处理，false：未处理
     */
    boolean onSubscribe(String appId, String openId, Long qrcodeId);

    /**
     * 删除
     *
     * @param req req
     * @return true：成功，false：失败
     */
    boolean delete(AutoReplyDelReq req);

    /**
     * 批量添加关注自动回复
     *
     * @param req req
     */
    void addBatch(AutoReplyBatchAddReq req);

    /**
     * 查询列表
     *
     * @param req req
     * @return 列表结果
     */
    List<AutoReplyListResp> list(AutoReplyListReq req);

    /**
     * 添加
     *
     * @param req req
     * @return id
     */
    Long add(AutoReplyAddReq req);

    /**
     * 修改
     *
     * @param req req
     * @return true：成功，false：失败
     */
    boolean modify(AutoReplyModReq req);
}
