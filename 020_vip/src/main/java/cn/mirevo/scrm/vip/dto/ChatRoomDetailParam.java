/*
 * Parameters for fetching one group chat's details, naming the account by weworkId and the group
 * by chatRoomId; callers run validate before use.
 */
package cn.mirevo.scrm.vip.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取群聊详情的参数
 *
 */
@Data
public class ChatRoomDetailParam implements Serializable {

    private static final long serialVersionUID = -1601619584515179503L;
    /**
     * 企微id
     */
    private String weworkId;

    /**
     * 群id
     */
    private String chatRoomId;


    /**
     * Throws IllegalArgumentException when either id is null, empty or whitespace; weworkId is
     * checked first, so if both are blank only its message is reported.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "weworkId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(chatRoomId), "群id不能为空");
    }
}
