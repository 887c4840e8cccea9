/*
 * Maps a pay_refund_record row, which is one refund of an order; PayRefundRecordMapper finds it by
 * refundNum or orderNum.
 */
package com.kuaike.scrm.dal.payorder.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * One refund of an order, back the way it was paid or by transfer.
 */
@Data
@Table(name = "pay_refund_record")
public class PayRefundRecord implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String orderNum;

    private String requestId;

    private String refundNum;

    private String payRefundNum;

    private Long refundType;

    private Long refundAmount;

    /**
     * sumOrderRefundAmount skips any row where this is not 0, so a refund with an offline part is
     * left out of the sum entirely.
     */
    private Long offlineRefundAmount;

    /**
     * sumOrderRefundAmount only counts rows where this equals 4.
     */
    private Integer refundStatus;

    private String failReason;

    private String bankName;

    private String accountName;

    private String transferAccount;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
