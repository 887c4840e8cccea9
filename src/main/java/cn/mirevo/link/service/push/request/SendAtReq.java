/*
 * One entry kind for a BatchPushMessageReq list; BaseSendReq has no instance fields, so only atIds
 * and textContent decide equality.
 */
package cn.mirevo.link.service.push.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

/**
 * A text message mentioning group members.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SendAtReq extends BaseSendReq {

    private List<String> atIds;
    private String textContent;
}
