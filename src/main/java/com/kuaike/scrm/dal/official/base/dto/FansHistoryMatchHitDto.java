/*
 * Per-fan result keyed by appId and openId, carrying a Long count and a latest time.
 */
package com.kuaike.scrm.dal.official.base.dto;

import java.util.Date;

import lombok.Data;

/**
 * 一个粉丝的聊天记录里匹配的条数
 */
@Data
public class FansHistoryMatchHitDto {

    private String appId;

    private String openId;

    private Long count;

    private Date latestTime;
}
