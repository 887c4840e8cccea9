/*
 * Maps one row of official_wise_recommend_record: a smart-push send to one fan, identified by
 * appId and openId, under the recommendation wiseRecommendId. Lombok @Data supplies the accessors,
 * and OfficialWiseRecommendRecordMapper counts these rows per fan.
 */
package com.kuaike.scrm.dal.official.smartPush.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 智能推送发送记录
 */
@Data
@Table(name = "official_wise_recommend_record")
public class OfficialWiseRecommendRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String openId;

    private Long wiseRecommendId;

    private Integer behaviorType;

    private Integer opConfId;

    private Long opRecordId;

    /**
     * Compared with 1 by countByFansAndDate, and only rows with that value are counted.
     */
    private Integer opStatus;

    private Date opTime;

    private String recommendContent;

    private String callbackContext;

    private String errorMsg;
}
