/*
 * Request for the messages around one message in a conversation; validate() rejects blank ids and
 * also normalises count, so it must run before count is read.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class MessageAroundListReq implements Serializable {
    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;

    /**
     * 员工id
     */
    private String weworkUserId;

    /**
     * 会话id
     */
    private String conversationId;

    /**
     * 消息id
     */
    private String msgId;

    /**
     * 消息数
     */
    private Integer count;

    /**
     * 校验会话请求参数
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkUserId), "成员id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(conversationId), "会话id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(msgId), "消息id不能为空");
        // A null, zero or negative count falls back to 10: count=-3 becomes 10, while count=25
        // stays 25.
        if (count == null || count <= 0) {
            count = 10;
        }
    }

}
