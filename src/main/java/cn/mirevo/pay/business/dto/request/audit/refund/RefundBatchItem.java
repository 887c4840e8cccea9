/*
 * One row of RefundBatchQueryResp.list: the batch's total refundAmount, its two refund counts,
 * success and fail amounts and counts, and a numeric status with its display text.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A batch of refunds paid together.
 */
@Data
public class RefundBatchItem implements Serializable {

    private String batchNum;

    private Long refundAmount;

    private Integer bizRefundCount;

    private Integer realPayRefundCount;

    private Date createTime;

    private Long successAmount;

    private Integer successCount;

    private Long failAmount;

    private Integer failCount;

    private String remark;

    private String operatorName;

    private Integer status;

    private String statusDesc;
}
