/*
 * A BaseSendReq kind carrying one videoUrl; equality and toString depend on that field alone.
 */
package cn.mirevo.link.service.push.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A video message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SendVideoReq extends BaseSendReq {

    private String videoUrl;
}
