package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

/**
 * A conversation's unread message count.
 */
@Data
public class ConversationUnreadResp {

    private String conversationId;
    private Integer unreadCount;
}
