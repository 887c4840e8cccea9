package cn.mirevo.link.service.push.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A text message, optionally quoting an earlier message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SendTextReq extends BaseSendReq {

    private String textContent;
    private String quoteMsgRequestId;
}
