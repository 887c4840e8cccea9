/*
 * Single entry point applying a batch of customer–employee bindings.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.BatchSetBindingReq;

/**
 * 客户中心：客户与员工的绑定关系
 */
public interface CcCustomerBindService {

    void batchSetBinding(BatchSetBindingReq req);
}
