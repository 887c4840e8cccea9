/*
 * A voice message a fan sent: its media id, its format and the recognition text field.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 语音消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VoiceReqMsg extends BaseReqMsg {

    private static final long serialVersionUID = 1L;

    private String mediaId;

    private String format;

    private String recognition;
}
