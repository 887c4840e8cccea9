/*
 * Declares the conversation operations behind a VIP chat workspace: listing accounts and their
 * conversations, and searching conversations, including opening a search hit in its message
 * context. It also loads messages around a point, reads and clears unread counts, and pins a
 * conversation. Reading and clearing unread counts take the same ConversationIdReq, and both
 * message-context calls return a ConversationMsgResp.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.req.ConversationIdReq;
import cn.mirevo.scrm.vip.dto.req.ConversationListReq;
import cn.mirevo.scrm.vip.dto.req.ConversationSearchDetailReq;
import cn.mirevo.scrm.vip.dto.req.ConversationSearchReq;
import cn.mirevo.scrm.vip.dto.req.ConversationTopReq;
import cn.mirevo.scrm.vip.dto.req.MessageAroundListReq;
import cn.mirevo.scrm.vip.dto.req.VipWeworkListReq;
import cn.mirevo.scrm.vip.dto.resp.ConversationMsgResp;
import cn.mirevo.scrm.vip.dto.resp.ConversationSearchResp;
import cn.mirevo.scrm.vip.dto.resp.ConversationUnreadResp;
import cn.mirevo.scrm.vip.dto.resp.VipConversationResp;
import cn.mirevo.scrm.vip.dto.resp.VipWeworkUserResp;

import java.util.List;

public interface VipConversationService {

    //wework账号列表
    List<VipWeworkUserResp> weworkUserList(VipWeworkListReq req);
    //会话列表
    List<VipConversationResp> conversationList(ConversationListReq req);
    //会话搜索
    ConversationSearchResp conversationSearch(ConversationSearchReq req);
    //未读消息数查询
    List<ConversationUnreadResp> unreadCountList(ConversationIdReq req);
    //清空未读消息
    void clearUnreadCount(ConversationIdReq req);
    //消息搜索查看详情
    ConversationMsgResp conversationSearchMessageDetail(ConversationSearchDetailReq req);
    // 加载前后消息
    ConversationMsgResp messageAroundList(MessageAroundListReq req);
    //会话置顶
    void conversationTop(ConversationTopReq req);
}
