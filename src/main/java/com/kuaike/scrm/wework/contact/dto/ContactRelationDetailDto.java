/*
 * Holds one member-contact pair's detail as WeworkContactRelationMapper.queryDetail returns it to
 * ContactRelationServiceImpl.detail.
 */
package com.kuaike.scrm.wework.contact.dto;

import java.util.Date;
import lombok.Data;

/**
 * A member's external contact.
 */
@Data
public class ContactRelationDetailDto {

    private String weworkUserId;
    private String contactId;
    private String name;
    private String description;
    private String remarkMobiles;
    private String customerNum;
    private Date addTime;
}
