package cn.mirevo.scrm.weixin.menu.service;

import com.kuaike.scrm.dal.official.reply.entity.OfficialMenuTextReply;

/**
 * 菜单回复文本管理服务
 */
public interface MenuTextReplyService {

    /**
     * 根据id加载回复文本
     */
    OfficialMenuTextReply getById(Long id);

    /**
     * 接收菜单文本点击事件
     *
     * @param textId 回复文本id
     * @param appId app id
     * @param openId 用户openId
     */
    void receiveTextMenuClickEvent(Long textId, String appId, String openId);
}
