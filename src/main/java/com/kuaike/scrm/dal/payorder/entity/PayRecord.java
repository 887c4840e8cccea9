/*
 * Maps a pay_record row, which is one payment attempt of an order. Several records can share an
 * orderNum, and PayRecordMapper reads them oldest first or takes only the latest by id.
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
 * One payment of an order placed at the pay centre.
 */
@Data
@Table(name = "pay_record")
public class PayRecord implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String orderNum;

    private Long totalAmount;

    private Long amount;

    /**
     * getBeforeTimeBatch filters on this field and updateStatus rewrites it in bulk.
     */
    private Integer status;

    private Integer payChannelType;

    private String payInfo;

    /**
     * The key that queryByPayTradeNo looks up.
     */
    private String payTradeNum;

    private String tradeSeq;

    private String requestId;

    private String remark;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
