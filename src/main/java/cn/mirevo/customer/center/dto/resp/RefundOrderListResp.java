/*
 * One refund row: business, refund number, reason and remark.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

/**
 * 退款单列表的一行
 */
@Data
public class RefundOrderListResp {

    private Long bizId;

    private String refundNo;

    private String reason;

    private String remark;
}
