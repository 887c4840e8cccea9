package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * A member's external contact as the WeChat Work API reports it, with the description the member gave it.
 */
@Data
@Table(name = "wework_contact_relation")
public class WeworkContactRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String num;
    private Long bizId;
    private String corpId;
    private String weworkUserId;
    private String contactId;
    private String description;
    private String remarkMobiles;
    private Date addTime;
    private Integer isDeleted;
}
