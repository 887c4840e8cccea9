/*
 * Entity for black_reason: an identity id and the reason text, with Lombok accessors.
 */
package com.kuaike.scrm.dal.official.base.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 拉黑原因
 */
@Data
@Table(name = "black_reason")
public class BlackReason {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String reason;
}
