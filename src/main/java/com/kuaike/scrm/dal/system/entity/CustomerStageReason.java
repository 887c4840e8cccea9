/*
 * Maps a customer_stage_reason row, which is one stage-change reason text for a business and corp;
 * CustomerStageReasonMapper lists these rows.
 */
package com.kuaike.scrm.dal.system.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 客户阶段变更原因
 */
@Data
@Table(name = "customer_stage_reason")
public class CustomerStageReason {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String reason;
}
