/*
 * Handles group messages after the top-level dispatcher has filled the reply context. dispatch
 * records the room id and owner and checks whether the bot owns the room. It then applies the
 * message lock, with an exception for member-added events. Next it drops rooms whose owner belongs
 * to a different business, and only then hands off to the content-type hooks. The only hook
 * overridden here is dismissRoom, which deletes the stored room, member and conversation records
 * for the room.
 */
package cn.mirevo.scrm.vip.handler;

import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.handler.utils.VipMsgLock;

import com.kuaike.scrm.dal.vip.entity.VipWeworkAccount;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkChatRoomRelationMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkConversationMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkReportChatRoomMapper;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GroupMsgRecvHandler extends AbstractDispatcher {
    private static final Logger log = LoggerFactory.getLogger(GroupMsgRecvHandler.class);

    @Autowired
    private VipMsgLock msgLock;

    @Autowired
    private VipWeworkAccountMapper weworkAccountMapper;
    @Autowired
    private VipWeworkReportChatRoomMapper vipWeworkReportChatRoomMapper;
    @Autowired
    private VipWeworkChatRoomRelationMapper vipWeworkChatRoomRelationMapper;
    @Autowired
    private VipWeworkConversationMapper vipWeworkConversationMapper;

    @Override
    public void dispatch(WeworkMessage weworkMessage) {
        ReplyContext ctx = ReplyContextUtil.get();
        // For group messages the conversation id is the chat room id, and dismissRoom reads it
        // back from the context.
        ctx.setChatRoomId(weworkMessage.getConId());

        String owner = weworkMessage.getOwner();
        // A blank owner is only logged. Processing continues with chatRoomOwner false and no owner
        // business id.
        if(StringUtils.isBlank(owner)) {
            log.warn("owner is blank");
        }
        boolean chatRoomOwner = ctx.getWeworkId().equals(owner);
        ctx.setChatRoomOwner(chatRoomOwner);
        ctx.setOwner(owner);

        // Member-added events (1002) carry on even when the lock call returns false. locked is
        // then overwritten with true below, so handlers cannot tell that the lock call failed.
        if(!msgLock.locked(ctx.getBizId(), ctx.getAppInfo())) {
            ctx.setLocked(false);
            // 拉群的时候，消息本业务，还是需要处理的
            if (weworkMessage.getContentType().intValue() != 1002) {
                log.info("Not locked, requestId={}", ctx.getRequestId());
                return;
            }
        }
        ctx.setLocked(true);

        // An owner with no account, or with an account that has no bizId, gives null and lets the
        // message through. Only a known owner from another business causes it to be dropped.
        Long ownerBizId = getOwnerBizId(ctx);
        if(ownerBizId != null && !ownerBizId.equals(ctx.getBizId())) {
            log.info("From different businessCustomer, ignore this message. owner={}, robot={}",
                    ownerBizId, ctx.getBizId());
            return;
        }

        super.dispatch(weworkMessage);
    }

    private Long getOwnerBizId(ReplyContext ctx) {
        // This reads the account table through the mapper, not the account cache used by the
        // top-level dispatcher.
        VipWeworkAccount ownerAccount = weworkAccountMapper.selectByWeworkId(ctx.getOwner());
        if(ownerAccount != null && ownerAccount.getBizId() != null) {
            return ownerAccount.getBizId();
        }

        return null;
    }

    @Override
    public boolean dismissRoom(WeworkMessage weworkMessage) {
        ReplyContext ctx = ReplyContextUtil.get();
        // With a blank room id nothing is deleted. The three counts are only logged.
        if (StringUtils.isNotBlank(ctx.getChatRoomId())) {
            // 解散群聊, 删除群数据、群成员数据和会话数据
            int chatRoomCount = vipWeworkReportChatRoomMapper.dismiss(ctx.getChatRoomId());
            int memberCount = vipWeworkChatRoomRelationMapper.dismiss(ctx.getChatRoomId());
            int conversationCount = vipWeworkConversationMapper.dismissRoom(ctx.getChatRoomId());
            log.info("{}已解散群聊{}，所有群成员被移出了群聊。删除群:{}, 删除成员:{}, 删除会话:{}",
                    ctx.getOwner(), ctx.getChatRoomId(),
                    chatRoomCount, memberCount, conversationCount);
        }

        // Returns false even after deleting, which is the same as a hook that produced no reply.
        return false;
    }
}
