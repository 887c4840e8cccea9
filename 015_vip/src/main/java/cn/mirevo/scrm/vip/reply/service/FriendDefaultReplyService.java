package cn.mirevo.scrm.vip.reply.service;

import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyCheckReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyReq;

public interface FriendDefaultReplyService {
    /**
     * 执行参数校验
     *
     * @param params 请求参数
     */
    void validate(FriendKeywordReplyReq params);
    /**
     * 新增默认回复
     *
     * @param params 新增默认回复参数
     * @return 默认回复ID
     */
    Long add(FriendKeywordReplyReq params);

    /**
     * 修改默认回复
     *
     * @param params 修改默认回复参数
     */
    void modify(FriendKeywordReplyReq params);

    /**
     * 检测
     *
     * @param params 检测参数
     * @return TRUE表示存在
     */
    Boolean check(FriendKeywordReplyCheckReq params);
}
