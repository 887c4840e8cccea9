package cn.mirevo.scrm.weixin.autoreply.service;

/**
 * Each method returns true only when it handled the event, so a caller can tell whether the
 * message, scan or subscribe still needs another handler.
 */
public interface ActivityAutoReplyService {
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
     * 处理扫码
     *
     * @param appId      appId
     * @param openId     openId
     * @param ticket     ticket
     * @param activityId 活动id
     * @return true：已处理，false：未处理
     */
    boolean onScan(String appId, String openId, String ticket, Long activityId);

    /**
     * 处理关注
     *
     * @param appId      appId
     * @param openId     openId
     * @param ticket     ticket
     * @param activityId 活动id
     * @return true：已处理，false：未处理
     */
    boolean onSubscribe(String appId, String openId, String ticket, Long activityId);
}
