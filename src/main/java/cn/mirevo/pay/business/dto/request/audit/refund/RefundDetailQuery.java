/*
 * Filter for the refunds of one batch by refundBatchNum, a bizRefundNum search text and a list of
 * status codes, paged by pageDto.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Filters the refunds of one batch.
 */
@Data
public class RefundDetailQuery implements Serializable {

    private String cropId;

    private String refundBatchNum;

    private String bizRefundNumQuery;

    private List<Integer> refundStatusList;

    private PageDto pageDto;
}
