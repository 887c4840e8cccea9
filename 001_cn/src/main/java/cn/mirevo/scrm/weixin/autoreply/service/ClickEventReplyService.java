package cn.mirevo.scrm.weixin.autoreply.service;

import cn.mirevo.scrm.weixin.sdk.entity.message.event.menu.ClickEvent;

/**
 * 用户点击自定义底部菜单事件
 */
public interface ClickEventReplyService {

    /**
     * 点击菜单事件处理
     * @param clickEvent
     */
    void onClick(ClickEvent clickEvent);
}
