/*
 * Carries a paged conversation-list query for one wework user, optionally narrowed by talker type.
 * Callers are expected to run validate before using it.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ConversationListReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String weworkUserId;

    /**
     * 聊天类型：0或1
     */
    private Integer talkerType;

    private PageDto pageDto;

    /**
     * Rejects a blank user id. Leaves talkerType unrestricted when it is null and otherwise allows
     * only 0 or 1; for example, 2 fails with the message about the chat type.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkUserId), "成员id不能为空");
        if (talkerType != null) {
            Preconditions.checkArgument(talkerType == 0 || talkerType == 1, "聊天类型参数不对");
        }
    }

}
