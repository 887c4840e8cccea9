/*
 * Holds one conversation's result from a chat-record search: who the talker is, how to display
 * them, which group members' messages matched, and the digest and send time of the newest match.
 */
package cn.mirevo.scrm.vip.dto.resp;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class SearchRoomResp {
    /**
     * 会话id
     */
    private String conversationId;

    /**
     * 会话对象id
     */
    private String talkerId;
    /**
     * 成员名称
     */
    private String talkerName;

    /**
     * 外部联系人备注
     */
    private String talkerRemark;

    /**
     * 会话类型
     */
    private Integer talkerType;

    /**
     * 命中消息成员名字
     */
    private String hitMemberName;

    /**
     * 命中消息的群成员名字
     */
    private List<String> hitNames;

    /**
     * 外部联系人类型
     */
    private Integer externalType;

    /**
     * 外部联系人头像
     */
    private String avatar;

    /**
     * 最新一条命中消息摘要
     */
    private String lastMsgDigest;

    /**
     * 最新一条命中消息发送时间
     */
    private Date lastMsgSendTime;
}
