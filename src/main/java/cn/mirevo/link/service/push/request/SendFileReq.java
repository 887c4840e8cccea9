/*
 * A BaseSendReq kind; callSuper adds nothing because BaseSendReq has no instance fields, so title
 * and fileUrl decide equality.
 */
package cn.mirevo.link.service.push.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A file message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SendFileReq extends BaseSendReq {

    private String title;
    private String fileUrl;
}
