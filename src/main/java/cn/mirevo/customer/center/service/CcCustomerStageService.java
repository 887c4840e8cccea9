/*
 * Applies one batch of customer stage settings.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.BatchSetStageReq;

/**
 * 客户中心：客户阶段
 */
public interface CcCustomerStageService {

    void batchSetStage(BatchSetStageReq req);
}
