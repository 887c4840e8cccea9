/*
 * Maps a marketing_radar row: a trackable share link with a number, title and url per business and
 * corp. MarketingRadarMapper lists these rows by corpId.
 */
package com.kuaike.scrm.dal.radar.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 营销雷达（可追踪的分享链接）
 */
@Data
@Table(name = "marketing_radar")
public class MarketingRadar {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String num;

    private String title;

    private String url;
}
