/*
 * Maps vip_wework_contact_digit_id, which links a corp's external contactId to the device digit id
 * weworkDigitId within a business, with its own num and timestamps.
 */
package com.kuaike.scrm.dal.vip.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * Which device digit id an external contact of a corp has.
 */
@Data
@Table(name = "vip_wework_contact_digit_id")
public class VipWeworkContactDigitId {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String num;
    private Long bizId;
    private String corpId;
    private String contactId;
    private String weworkDigitId;
    private Date createTime;
    private Date updateTime;
}
