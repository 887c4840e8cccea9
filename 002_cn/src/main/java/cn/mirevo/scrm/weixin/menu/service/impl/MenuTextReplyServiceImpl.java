/*
 * Answers a text-menu click by looking up the stored reply and sending its text back to the
 * clicking follower. receiveTextMenuClickEvent goes through getById, so a null id is rejected
 * before any query. A missing reply raises a business error, and then nothing is sent or recorded.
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
        // A null id throws IllegalArgumentException("ID is null") here, so the mapper is never
        // queried with null.
        Preconditions.checkArgument(id != null, "ID is null");
        return textReplyMapper.selectByPrimaryKey(id);
    }

    @Override
    public void receiveTextMenuClickEvent(Long autoMenuReplyTextId, String appId, String openId) {
        log.info("receive text menu click event with replyId={}, appId={}, openId={}", autoMenuReplyTextId, appId, openId);
        OfficialMenuTextReply reply = getById(autoMenuReplyTextId);
        if (reply == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "找不到对应的菜单回复");
        }
        TextMsg text = new TextMsg();
        // The message goes from the account to the follower, so the app id is the sender and the
        // open id is the recipient.
        text.setFromUserName(appId);
        text.setToUserName(openId);
        text.setContent(reply.getReplyMessage());

        sendMessageService.send(text);
        // This runs only after send returns normally; if send throws, the message is not recorded
        // as a system send to a fan.
        messageService.record(text, MsgSendType.SYS_SEND_FANS, -1L, -1L);
    }
}
