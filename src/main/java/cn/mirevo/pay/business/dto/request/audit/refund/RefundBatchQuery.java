/*
 * Filter for the refund batch list by batchNum, a bizRefundNum search text and a startTime to
 * endTime range, paged through pageDto.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Filters refund batches.
 */
@Data
public class RefundBatchQuery implements Serializable {

    private String corpId;

    private String batchNum;

    private String bizRefundNumQuery;

    private Date startTime;

    private Date endTime;

    private PageDto pageDto;
}
