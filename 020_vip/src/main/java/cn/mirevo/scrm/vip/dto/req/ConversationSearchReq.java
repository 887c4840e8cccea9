/*
 * Carries a conversation search for one staff member; validate() must pass before the member id
 * and query are used.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ConversationSearchReq implements Serializable {
    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;

    /**
     * 员工id
     */
    private String weworkUserId;
    /**
     * 查询参数
     */
    private String query;

    /**
     * 验证会话请求参数
     */
    public void validate() {
        // isNotEmpty fails only on a null or empty id, throwing IllegalArgumentException; a
        // whitespace-only id passes.
        Preconditions.checkArgument(StringUtils.isNotEmpty(weworkUserId), "成员id不能为空");
    }
}
