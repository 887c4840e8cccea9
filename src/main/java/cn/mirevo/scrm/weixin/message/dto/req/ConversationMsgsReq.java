package cn.mirevo.scrm.weixin.message.dto.req;


import lombok.Data;

/**
 * 会话消息查询: a page of a fan's messages from a message on, the messages around one, or those between two
 */
@Data
public class ConversationMsgsReq {

    private String appId;

    private String openId;

    /**
     * the message a page or the surroundings start from; none for the latest
     */
    private Long id;

    /**
     * 10 when absent
     */
    private Integer count;

    /**
     * 0 (default) older messages, any other value newer
     */
    private Integer direction;

    private Long id1;

    private Long id2;

    private Boolean includeId1;

    private Boolean includeId2;
}
