package cn.mirevo.customer.center.dto.req.order;

import lombok.Data;

/**
 * 订单的一笔支付
 */
@Data
public class OrderRecordReq {

    private Long payAmount;
}
