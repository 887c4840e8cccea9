/*
 * One row of TransBatchListQueryResp.list: the batch's total transAmount and transCount, success
 * and fail splits of count and amount, and a numeric status with display text.
 */
package cn.mirevo.pay.business.dto.request.audit.trans;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A batch of transfers paid together.
 */
@Data
public class TransBatchItemDto implements Serializable {

    private String batchNum;

    private Long transAmount;

    private Integer transCount;

    private Date createTime;

    private Integer successCount;

    private Long successAmount;

    private Integer failCount;

    private Long failAmount;

    private String remark;

    private String operatorName;

    private Integer status;

    private String statusDesc;
}
