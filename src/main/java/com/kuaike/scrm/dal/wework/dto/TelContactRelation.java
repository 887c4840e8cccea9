package com.kuaike.scrm.dal.wework.dto;

import java.util.Date;
import lombok.Data;

/**
 * A member's external contact found by phone number, and when it was added.
 */
@Data
public class TelContactRelation {

    private String contactId;
    private Date addTime;
}
