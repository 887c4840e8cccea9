/*
 * Contract for switching a single auto-reply on or off by its id.
 */
package cn.mirevo.scrm.vip.reply.service;

import cn.mirevo.scrm.vip.reply.dto.req.ReplyEnabledReq;

public interface CommonReplyService {

    /**
     * 更新回复开启或关闭状态
     *
     * @param params 参数
     */
    void updateEnabled(ReplyEnabledReq params);

}
