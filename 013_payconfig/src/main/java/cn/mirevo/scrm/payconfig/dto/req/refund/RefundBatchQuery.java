/*
 * Filters for listing refund batches by a start and end time, batch number or business refund
 * number.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Date;

import lombok.Data;

@Data
public class RefundBatchQuery {
    /**
     * 开始时间
     */
    private Date startTime;

    /**
     * 结束时间
     */
    private Date endTime;

    /**
     * 批次号
     */
    private String batchNum;

    /**
     * 业务退款单号
     */
    private String bizRefundNumQuery;


    /**
     * Paging settings for the returned list.
     */
    private PageDto pageDto;
}
