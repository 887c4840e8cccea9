/*
 * Carries the parameters for a conversation lookup: a list of conversation ids or a single one,
 * plus a wework user id and a talker id. It has no checks of its own.
 */
package cn.mirevo.scrm.vip.dto.req;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ConversationIdReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> conversationIds;

    private String conversationId;

    private String weworkUserId;

    private String talkerId;
}
