/*
 * A BaseSendReq kind; since the parent has no instance fields, url, title, desc and iconUrl alone
 * decide equality.
 */
package cn.mirevo.link.service.push.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A link card message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SendLinkCardReq extends BaseSendReq {

    private String url;
    private String title;
    private String desc;
    private String iconUrl;
}
