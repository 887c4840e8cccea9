package cn.mirevo.scrm.weixin.autoreply.service;

import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDelReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyModReq;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.KeywordAutoReplyListResp;

import java.util.List;

/**
 * exist checks a keyword against one appId only, so duplicate checks are per account. Call it
 * before add or addAll when duplicates must be rejected. addAll takes a plain list of add requests
 * rather than a batch request type.
 */
public interface KeywordAutoReplyService {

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
     * 查询关键字列表
     *
     * @param req req
     * @return 列表结果
     */
    List<KeywordAutoReplyListResp> list(KeywordAutoReplyListReq req);

    /**
     * 批量添加
     *
     * @param reqList
     */
    void addAll(List<KeywordAutoReplyAddReq> reqList);

    /**
     * 添加
     *
     * @param req req
     * @return id
     */
    Long add(KeywordAutoReplyAddReq req);

    /**
     * 修改
     *
     * @param req req
     * @return true：已处理，false：未处理
     */
    boolean modify(KeywordAutoReplyModReq req);

    /**
     * 删除
     *
     * @param req req
     * @return true：已处理，false：未处理
     */
    boolean delete(AutoReplyDelReq req);

    /**
     * 判断关键字是否重复
     * @return true：重复，false：不重复
     */
    boolean exist(String appId, String keyword);
}
