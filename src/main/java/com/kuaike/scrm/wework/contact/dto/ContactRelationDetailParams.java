package com.kuaike.scrm.wework.contact.dto;

import lombok.Data;

/**
 * Which member's (user id or number) external contact to show.
 */
@Data
public class ContactRelationDetailParams {

    private String weworkUserId;
    private String contactId;
}
