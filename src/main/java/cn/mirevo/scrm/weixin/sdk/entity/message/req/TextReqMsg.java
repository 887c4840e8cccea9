package cn.mirevo.scrm.weixin.sdk.entity.message.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文本消息; bizMsgMenuId is the id of the menu item a fan clicked in a menu message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TextReqMsg extends BaseReqMsg {

    private static final long serialVersionUID = 1L;

    private String content;

    private String bizMsgMenuId;
}
