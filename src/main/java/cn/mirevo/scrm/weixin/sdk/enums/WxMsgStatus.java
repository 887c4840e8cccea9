package cn.mirevo.scrm.weixin.sdk.enums;

/**
 * 群发消息发送状态 (msg_status of the mass message status query)
 */
public enum WxMsgStatus {
    SEND_SUCCESS,
    SENDING,
    SEND_FAIL,
    DELETE
}
