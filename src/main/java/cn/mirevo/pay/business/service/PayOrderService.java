package cn.mirevo.pay.business.service;

import cn.mirevo.pay.business.dto.request.OrderQuerySimpleRequest;
import cn.mirevo.pay.business.dto.request.OrderRequest;
import cn.mirevo.pay.business.dto.response.BaseResponse;
import cn.mirevo.pay.business.dto.response.OrderData;
import cn.mirevo.pay.business.dto.response.OrderQueryData;

/**
 * The pay centre's orders (another program).
 */
public interface PayOrderService {

    /** Places a signed pay order and answers where to pay it. */
    BaseResponse<OrderData> order(OrderRequest request);

    /** A pay order by its number. */
    BaseResponse<OrderQueryData> queryOrderSimple(OrderQuerySimpleRequest request);
}
