package com.kuaike.scrm.common.service;

import cn.mirevo.customer.center.dto.req.follow.JsonContentDto;

import com.kuaike.scrm.dal.follow.entity.FollowRecord;

import java.util.List;

/**
 * Pushes SCRM customers and their records to the customer centre.
 */
public interface CustomerCenterService {

    /**
     * Registers a mobile as a customer, with its name, tags and the channel it came from.
     */
    void pushMobileCustomer(Long bizId, String mobile, String name, List<String> tagIds, Long userId, Long channelId);

    /**
     * The structured content of a follow record.
     */
    JsonContentDto buildJsonContentDto(FollowRecord record);
}
