/*
 * Maps a marketing_radar_share_detail row, which is one share of a radar by a user;
 * MarketingRadarShareDetailMapper finds it by num within a business.
 */
package com.kuaike.scrm.dal.radar.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 营销雷达分享记录
 */
@Data
@Table(name = "marketing_radar_share_detail")
public class MarketingRadarShareDetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private Long bizId;

    private String shareWeworkUserNum;

    private Long shareUserId;

    private Date createTime;
}
