package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.PayOrderReq;

/**
 * Pay orders that other modules place at the pay centre themselves and hand to SCRM to keep.
 */
public interface ScrmPayOrderService {

    /** Records a pay order placed elsewhere, unless the order already has one. */
    void savePayOrder(PayOrderReq req);
}
