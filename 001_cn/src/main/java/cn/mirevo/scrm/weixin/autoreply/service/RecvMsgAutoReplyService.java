package cn.mirevo.scrm.weixin.autoreply.service;

import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyBatchAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDelReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyModReq;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.AutoReplyListResp;

import java.util.List;

/**
 * Replies to received messages and manages their rules. Unlike the keyword service, add and list
 * take the base request types, and batch add takes one AutoReplyBatchAddReq rather than a list.
 */
public interface RecvMsgAutoReplyService {
    /**
     * 处理消息
     *
     * @param appId  appId
     * @param openId openId
     * @param msg    msg
     * @return true：已处理，false：未处理
     */
    boolean onRecvMsg(String appId, String openId, String msg);

    /**
     * 查询列表
     *
     * @param req req
     * @return 列表结果
     */
    List<AutoReplyListResp> list(AutoReplyListReq req);

    /**
     * 批量添加收到消息自动回复
     *
     * @param req req
     */
    void addBatch(AutoReplyBatchAddReq req);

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
     * @return true：已处理，false：未处理
     */
    boolean modify(AutoReplyModReq req);

    /**
     * 删除
     *
     * @param req req
     * @return true：成功，false：失败
     */
    boolean delete(AutoReplyDelReq req);
}
