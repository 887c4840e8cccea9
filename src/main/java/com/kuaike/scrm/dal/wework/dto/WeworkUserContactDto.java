package com.kuaike.scrm.dal.wework.dto;

import lombok.Data;

/**
 * An external contact of a member.
 */
@Data
public class WeworkUserContactDto {

    private String weworkUserId;
    private String weworkUserNum;
    private String contactId;
}
