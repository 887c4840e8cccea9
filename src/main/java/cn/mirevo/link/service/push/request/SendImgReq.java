/*
 * A BaseSendReq kind carrying one imgUrl; equality and toString depend on that field alone.
 */
package cn.mirevo.link.service.push.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An image message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SendImgReq extends BaseSendReq {

    private String imgUrl;
}
