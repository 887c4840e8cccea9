/*
 * Entity for follow_record, one follow-up by a staff member (weworkUserNum) on a contact
 * (weworkContactId), holding an integer type, text content, a params string and the creation time;
 * Lombok generates the accessors.
 */
package com.kuaike.scrm.dal.follow.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 员工对客户的跟进记录
 */
@Data
@Table(name = "follow_record")
public class FollowRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String weworkUserNum;

    private String weworkContactId;

    private Integer type;

    private String content;

    private String params;

    private Date createTime;
}
