package cn.mirevo.scrm.weixin.sdk.entity.message.event.menu;

import java.io.Serializable;

import lombok.Data;

/** 点击菜单拉取消息事件 (CLICK), pushed by WeChat to the account's callback */
@Data
public class ClickEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    /** the account's original id (gh_...) */
    private String toUserName;
    /** the fan's openId */
    private String fromUserName;
    private Long createTime;
    /** event */
    private String msgType;
    /** CLICK */
    private String event;
    private String eventKey;
}
