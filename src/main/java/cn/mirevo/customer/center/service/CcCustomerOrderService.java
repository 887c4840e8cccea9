package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;

/**
 * Orders of the customer centre, another program of the larger system.
 */
public interface CcCustomerOrderService {

    CustomerOrderSimpleInfoResp queryOrderSimpleInfoByOrderNo(Long bizId, String orderNo);

    void updateOrderContractSignStatus(String orderNo, Integer signStatus);
}
