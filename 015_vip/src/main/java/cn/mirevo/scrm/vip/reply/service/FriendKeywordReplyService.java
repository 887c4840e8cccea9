package cn.mirevo.scrm.vip.reply.service;

import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyCheckReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyIdReqDto;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyListReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyReq;
import cn.mirevo.scrm.vip.reply.dto.resp.FriendKeywordReplyDetailResp;
import cn.mirevo.scrm.vip.reply.dto.resp.FriendKeywordReplyListResp;

import java.util.List;

/**
 * <p>
 * 好友关键字自动回复 服务类
 * </p>
 */
public interface FriendKeywordReplyService {


    /**
     * 新增关键词回复
     *
     * @param params 新增关键词回复参数
     * @return 关键词回复ID
     */
    Long add(FriendKeywordReplyReq params);

    /**
     * 新增关键词回复
     *
     * @param params 新增关键词回复参数
     */
    void addAll(List<FriendKeywordReplyReq> params);

    /**
     * 修改关键词回复
     *
     * @param params 修改关键词回复参数
     */
    void modify(FriendKeywordReplyReq params);

    /**
     * 检测
     *
     * @param params 检测参数
     * @return TRUE表示存在
     */
    Boolean check(FriendKeywordReplyCheckReq params);

    /**
     * 查询关键词回复列表
     *
     * @param params 查询参数
     * @return 关键词回复列表
     */
    FriendKeywordReplyListResp list(FriendKeywordReplyListReq params);

    /**
     * 关键词回复详情
     *
     * @param params 查询参数
     * @return 关键词回复详情
     */
    FriendKeywordReplyDetailResp detail(FriendKeywordReplyIdReqDto params);

    /**
     * 删除关键词回复
     *
     * @param params 删除参数
     */
    void delete(FriendKeywordReplyIdReqDto params);
}
