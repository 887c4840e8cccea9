/*
 * A link a fan sent, with its title, description and url, extending BaseReqMsg.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 链接消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LinkReqMsg extends BaseReqMsg {

    private static final long serialVersionUID = 1L;

    private String title;

    private String description;

    private String url;
}
