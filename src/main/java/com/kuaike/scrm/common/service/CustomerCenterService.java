package com.kuaike.scrm.common.service;

import cn.mirevo.customer.center.dto.req.follow.JsonContentDto;

import com.kuaike.scrm.dal.follow.entity.FollowRecord;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;

import java.util.List;

/**
 * The customer centre, which keeps one customer record per person across channels: pushes SCRM
 * customers and their records to it.
 */
public interface CustomerCenterService {

    /**
     * Registers the fan as a customer and sets the customer number on the given fan.
     */
    void pushOfficialFansCustomer(OfficialAccountFans fans);

    /**
     * Adds and removes tags of a customer, as set by the given member.
     */
    void pushTagRelation(Long bizId, String weworkUserNum, String customerNum, List<String> addTagIds,
                         List<String> delTagIds);

    /**
     * Registers a mobile as a customer, with its name, tags and the channel it came from.
     */
    void pushMobileCustomer(Long bizId, String mobile, String name, List<String> tagIds, Long userId, Long channelId);

    /**
     * The structured content of a follow record.
     */
    JsonContentDto buildJsonContentDto(FollowRecord record);
}
