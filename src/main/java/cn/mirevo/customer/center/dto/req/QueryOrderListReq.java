package cn.mirevo.customer.center.dto.req;

import lombok.Data;

/**
 * 订单列表查询条件
 */
@Data
public class QueryOrderListReq {

    private Long bizId;

    private String orderNo;
}
