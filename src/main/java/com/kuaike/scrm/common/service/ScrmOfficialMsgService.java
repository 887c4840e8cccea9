package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.req.SendOfficialMsgReq;

import java.util.List;

/**
 * Business notices sent to fans as official-account template messages.
 */
public interface ScrmOfficialMsgService {

    void sendOfficialTemplateMsg(SendOfficialMsgReq req);

    /**
     * The given unionIds that belong to a subscribed fan.
     */
    List<String> getExistUnionIds(List<String> unionIds);

    String queryUnionIdAppIdOpenId(String appId, String openId);
}
