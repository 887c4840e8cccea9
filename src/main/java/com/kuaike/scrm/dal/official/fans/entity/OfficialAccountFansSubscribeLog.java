/*
 * One subscribe or unsubscribe event of a fan, linked through the fan's uniqueId and read back
 * newest first by OfficialAccountFansSubscribeLogMapper.
 */
package com.kuaike.scrm.dal.official.fans.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 粉丝关注、取消关注记录
 */
@Data
@Table(name = "official_account_fans_subscribe_log")
public class OfficialAccountFansSubscribeLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 粉丝的 uniqueId
     */
    private String officialAccountFansId;

    private Integer operateType;

    /**
     * Ordering key for the history; rows with equal times are ordered by id.
     */
    private Date operateTime;
}
