package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CustomerEventReq;

/**
 * 客户中心：客户行为事件
 */
public interface CcCustomerEventService {

    void add(CustomerEventReq req);
}
