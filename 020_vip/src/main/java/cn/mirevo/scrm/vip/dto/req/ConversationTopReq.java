/*
 * Request to pin or unpin one conversation for a staff member; validate() checks that all three
 * fields are present and throws IllegalArgumentException on the first missing one.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ConversationTopReq {

    /**
     * 员工id
     */
    private String weworkUserId;
    /**
     * 会话id
     */
    private String talkerId;
    /**
     * 是否置顶
     */
    private Integer isTop;

    /**
     * ConversationTopReq 验证参数
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(weworkUserId), "weworkUserId is not empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(talkerId), "talkerId is not empty");
        // isTop only needs to be non-null here; any integer value passes this check.
        Preconditions.checkArgument(isTop != null, "isTop is not empty");
    }
}
