/*
 * A BaseSendReq kind; voiceUrl and voiceTime alone decide equality, because BaseSendReq has no
 * instance fields.
 */
package cn.mirevo.link.service.push.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A voice message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SendVoiceReq extends BaseSendReq {

    private String voiceUrl;
    private Integer voiceTime;
}
