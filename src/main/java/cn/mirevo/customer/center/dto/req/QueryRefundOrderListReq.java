/*
 * Refund order list filter: business, one refund number and paging.
 */
package cn.mirevo.customer.center.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;

/**
 * 退款单列表查询条件
 */
@Data
public class QueryRefundOrderListReq {

    private Long bizId;

    private String refundNo;

    private PageDto pageDto;
}
