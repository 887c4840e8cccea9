/*
 * Answers a click on a text-reply menu item. The reply row is loaded by id through the mapper, and
 * its message is wrapped in a TextMsg sent from the app to the clicking user. The message goes out
 * through SendMessageService and is then recorded by MessageService as a system-to-fan message.
 * getById is the shared lookup.
 */
package cn.mirevo.scrm.weixin.menu.service.impl;

import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.menu.service.MenuTextReplyService;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.message.service.SendMessageService;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.TextMsg;

import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.official.reply.entity.OfficialMenuTextReply;
import com.kuaike.scrm.dal.official.reply.mapper.OfficialMenuTextReplyMapper;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 菜单回复文本管理服务
 */
@Service
public class MenuTextReplyServiceImpl implements MenuTextReplyService {

    private static final Logger log = LoggerFactory.getLogger(MenuTextReplyServiceImpl.class);

    @Resource
    private OfficialMenuTextReplyMapper textReplyMapper;
    @Autowired
    private SendMessageService sendMessageService;
    @Autowired
    private MessageService messageService;

    @Override
    public OfficialMenuTextReply getById(Long id) {
        log.info("get menu text reply with replyId={}", id);
        // A null id fails here with IllegalArgumentException before any query, though the log line
        // above has already recorded it.
        Preconditions.checkArgument(id != null, "ID is null");
        return textReplyMapper.selectByPrimaryKey(id);
    }

    @Override
    public void receiveTextMenuClickEvent(Long autoMenuReplyTextId, String appId, String openId) {
        log.info("receive text menu click event with replyId={}, appId={}, openId={}", autoMenuReplyTextId, appId, openId);

        OfficialMenuTextReply reply = this.getById(autoMenuReplyTextId);
        // An unknown id becomes a BusinessException, so nothing is sent or saved for it.
        if (reply == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "找不到对应的菜单回复");
        }

        // 构建回复的消息
        TextMsg text = new TextMsg();
        // The sender is the app and the recipient is the user who clicked.
        text.setFromUserName(appId);
        text.setToUserName(openId);
        text.setContent(reply.getReplyMessage());

        // 发送
        sendMessageService.send(text);
        // 保存消息
        messageService.saveMsg(text, MsgSendType.SYS_SEND_FANS, -1L, -1L);
    }
}
