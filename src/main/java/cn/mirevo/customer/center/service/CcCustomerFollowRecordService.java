/*
 * Adds follow-up records in bulk for one business and source.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.follow.FollowReq;

import java.util.List;

/**
 * 客户中心：跟进记录
 */
public interface CcCustomerFollowRecordService {

    void addBatch(Long bizId, String source, List<FollowReq> list);
}
