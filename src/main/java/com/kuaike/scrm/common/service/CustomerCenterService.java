package com.kuaike.scrm.common.service;

import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;

import java.util.List;

/**
 * The customer centre, which keeps one customer record per person across channels.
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
}
