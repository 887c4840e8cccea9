/*
 * Entry points for sending orders to the net school from four sources: a payment message, an order
 * number, one customer order DTO or a list of them. A payment message can also trigger a refund
 * push.
 */
package cn.mirevo.scrm.netschool.service;

import cn.mirevo.pay.business.dto.vo.PayMessageDto;

import com.kuaike.scrm.wework.contact.dto.CustomerOrderDto;

import java.util.List;

public interface NetSchoolOrderService {

    /**
     * crm支付成功回调
     * @param payMessageDto
     */
    void pushOrderToNetSchool(PayMessageDto payMessageDto);
    void pushOrderToNetSchool(String orderNo);

    void pushOrderToNetSchool(CustomerOrderDto orderDto);

    void batchPushOrderToNetSchool(List<CustomerOrderDto> orderDtoList);

    /**
     * 推送退款至网校
     * @param payMessageDto
     */
    void pushRefundOrderToNetSchool(PayMessageDto payMessageDto);

}
