/*
 * Holds only the list of refund rows, with no total.
 */
package cn.mirevo.customer.center.dto.resp;

import java.util.List;

import lombok.Data;

/**
 * 退款单列表
 */
@Data
public class PageRefundOrderListResp {

    private List<RefundOrderListResp> list;
}
