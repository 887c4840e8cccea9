/*
 * Request for one contact's details, naming the member by weworkUserId and the contact by
 * talkerId.
 */
package cn.mirevo.scrm.vip.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ContactDetailReq implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 成员id
     */
    private String weworkUserId;

    /**
     * 联系id
     */
    private String talkerId;

    /**
     * Checks weworkUserId before talkerId, so a blank member id is reported even when both are
     * blank; either failure throws IllegalArgumentException.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkUserId), "成员id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(talkerId), "客户id不能为空");
    }
}
