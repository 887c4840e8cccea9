/*
 * Maps a marketing_radar_access_log row, which is one visit to a radar link, with the visitor's
 * identity, visit begin and end times, stay time and finish percent.
 */
package com.kuaike.scrm.dal.radar.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 营销雷达访问记录
 */
@Data
@Table(name = "marketing_radar_access_log")
public class MarketingRadarAccessLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private Long bizId;

    private String corpId;

    /**
     * batchUpdateCustomer writes this back to existing rows.
     */
    private String customerNum;

    private String contactId;

    private String openId;

    private String uniqId;

    private String marketingRadarNum;

    private String marketingRadarShareNum;

    private String visitorNickName;

    private String visitorAvatar;

    private Date visitBeginTime;

    private Date visitEndTime;

    private Long stayTime;

    private Integer finishPercent;

    private Date createTime;
}
