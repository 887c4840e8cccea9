package cn.mirevo.scrm.weixin.autoreply.service;

/**
 * Follows the same onRecvMsg contract as the keyword and received-message services.
 */
public interface ChatGptAutoReplyService {
    /**
     * 处理消息
     *
     * @param appId  appId
     * @param openId openId
     * @param msg    msg
     * @return true：已处理，false：未处理
     */
    boolean onRecvMsg(String appId, String openId, String msg);
}
