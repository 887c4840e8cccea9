/*
 * Request body for saving a friend keyword auto-reply: trigger type, the target accounts, whose
 * JSON name may be weworkIds or wechatIds, and the keyword content, on top of the shared reply
 * fields of LogicReplyDto.
 */
package cn.mirevo.scrm.vip.reply.dto.req;

import cn.mirevo.scrm.vip.reply.dto.AutoReplyWordDto;
import cn.mirevo.scrm.vip.reply.dto.LogicReplyDto;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyRelationType;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyType;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * 「好友关键字」自动回复请求
 */
@Data
@ToString(callSuper = true)
public class FriendKeywordReplyReq extends LogicReplyDto {

    private static final long serialVersionUID = 1L;

    /**
     * 触发类型
     */
    private Integer rtype;

    /**
     * 应用账号
     */
    @JsonAlias({"wechatIds"})
    private List<String> weworkIds;

    /**
     * 关键字回复信息
     */
    private AutoReplyWordDto keyword;

    /**
     * No-argument constructor used for deserialization; the super call fixes relation type WEWORK
     * and reply type KEYWORD_REPLY, so every instance carries those two values whatever the
     * payload holds.
     */
    public FriendKeywordReplyReq() {
        super(AutoReplyRelationType.WEWORK, AutoReplyType.KEYWORD_REPLY);
    }
}
