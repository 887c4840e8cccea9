/*
 * Stores customer basic data in bulk and reads details back for a set of customer numbers.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;

import java.util.Collection;
import java.util.List;

/**
 * 客户中心：客户基本信息
 */
public interface CcCustomerDetailService {

    void addBatch(Long bizId, List<CustomerDetailReq> list);

    /**
     * Takes any Collection of customer numbers, scoped by business, and returns a list of details.
     */
    List<CustomerDetailResp> queryCustomerDetails(Long bizId, Collection<String> customerNums);
}
