/*
 * Declares the operations on official-account mass messages. They cover listing and detail, save
 * or edit, delete, statistics, previewing the fans a send targets, and handling the job-finish
 * event for a mass send.
 */
package cn.mirevo.scrm.weixin.message.service;

import cn.mirevo.scrm.weixin.message.dto.MassMessageSendCondition;
import cn.mirevo.scrm.weixin.message.dto.req.MassMessgaeReqDto;
import cn.mirevo.scrm.weixin.message.dto.resp.MassMessageRespDto;
import cn.mirevo.scrm.weixin.message.dto.resp.MassMsgStatRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansListRespDto;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.MassSendJobFinishEvent;

import java.util.List;

/**
 * List and detail take a MassMessgaeReqDto. The write, delete, statistic and preview calls take a
 * MassMessageSendCondition instead.
 */
public interface MassMessageService {

    /**
     * 获取群发消息列表
     */
    List<MassMessageRespDto> list(MassMessgaeReqDto massMessgaeReq);

    /**
     * 编辑保存群发消息
     */
    void addOrMod(MassMessageSendCondition massMessgaeReq);

    /**
     * 删除群发消息
     */
    void del(MassMessageSendCondition massMessgaeReq);

    /**
     * 群发消息统计
     */
    List<MassMsgStatRespDto> statistic(MassMessageSendCondition condition);

    /**
     * 群发消息预览
     */
    List<FansListRespDto> fansPreview(MassMessageSendCondition condition);

    /**
     * 群发消息完成回调
     */
    void massMessageEventCallback(MassSendJobFinishEvent massMessageJobFinishEvent);

    /**
     * 群发消息详情
     */
    MassMessageRespDto detail(MassMessgaeReqDto massMessgaeReq);
}
