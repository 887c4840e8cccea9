/*
 * Forwards SCRM customer data to the customer centre services. An official fan or a mobile number
 * is first turned into a customer number by the number service, and that number then keys the
 * detail and tag calls; a fan also has the number written back to its row. Tag changes for a known
 * number go straight to the tag service, and a follow record is wrapped as content plus params.
 * Each detail and tag call carries the source "scrm".
 */
package com.kuaike.scrm.common.service.impl;

import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.SetTagReq;
import cn.mirevo.customer.center.dto.req.follow.JsonContentDto;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerTagService;

import com.kuaike.scrm.common.service.CustomerCenterService;
import com.kuaike.scrm.dal.follow.entity.FollowRecord;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Pushes SCRM customers and their tags to the customer centre.
 */
@Service
public class CustomerCenterServiceImpl implements CustomerCenterService {

    private static final Logger log = LoggerFactory.getLogger(CustomerCenterServiceImpl.class);

    /**
     * Source marker sent with each detail and tag call so the customer centre can tell which
     * records came from this system.
     */
    private static final String SOURCE = "scrm";

    @Autowired
    private CcCustomerNumService ccCustomerNumService;

    @Autowired
    private CcCustomerDetailService ccCustomerDetailService;

    @Autowired
    private CcCustomerTagService ccCustomerTagService;

    @Autowired
    private OfficialAccountFansMapper officialAccountFansMapper;

    /**
     * The customer centre gives the fan its customer number, which is kept on the fan's row and
     * on the given object.
     */
    @Override
    public void pushOfficialFansCustomer(OfficialAccountFans fans) {
        log.info("pushOfficialFansCustomer bizId: {}, appId: {}, openId: {}", fans.getBizId(), fans.getAppId(), fans.getOpenId());
        String customerNum = ccCustomerNumService.getCustomerNumByOfficialFans(fans.getBizId(), fans.getAppId(),
                fans.getOpenId(), fans.getUnionId());
        // The number is also set on the caller's object, so the caller can use it without
        // reloading the fan.
        fans.setCustomerNum(customerNum);
        // A fresh entity holding only the id and the customer number is used, so the selective
        // update writes just the customer number and leaves the fan's other columns as stored.
        OfficialAccountFans update = new OfficialAccountFans();
        update.setId(fans.getId());
        update.setCustomerNum(customerNum);
        officialAccountFansMapper.updateByPrimaryKeySelective(update);
    }

    @Override
    public void pushTagRelation(Long bizId, String weworkUserNum, String customerNum, List<String> addTagIds,
                                List<String> delTagIds) {
        log.info("pushTagRelation bizId: {}, customerNum: {}, add: {}, del: {}", bizId, customerNum, addTagIds, delTagIds);
        // The add and remove lists go to the tag service in one call, together with the employee's
        // WeWork user number.
        ccCustomerTagService.modTags(bizId, SOURCE, customerNum, weworkUserNum, addTagIds, delTagIds);
    }

    @Override
    public void pushMobileCustomer(Long bizId, String mobile, String name, List<String> tagIds, Long userId,
                                   Long channelId) {
        log.info("pushMobileCustomer bizId: {}, mobile: {}, userId: {}, channelId: {}", bizId, mobile, userId, channelId);
        // The mobile number decides the customer number, so the detail and the tags below attach
        // to the same customer centre record.
        String customerNum = ccCustomerNumService.getCustomerNumByMobile(bizId, mobile);
        CustomerDetailReq detail = new CustomerDetailReq();
        detail.setBizId(bizId);
        detail.setCustomerNum(customerNum);
        detail.setName(name);
        detail.setChannelId(channelId);
        detail.setSource(SOURCE);
        // The detail service takes a list, so the single detail is sent as a one-element batch.
        ccCustomerDetailService.addBatch(bizId, Collections.singletonList(detail));
        // The tag call is made only when tags are given; a null or empty list makes no tag call.
        if (CollectionUtils.isNotEmpty(tagIds)) {
            SetTagReq tagReq = new SetTagReq();
            tagReq.setBizId(bizId);
            tagReq.setCustomerNum(customerNum);
            tagReq.setSource(SOURCE);
            tagReq.setTagIds(tagIds);
            ccCustomerTagService.setTags(tagReq);
        }
    }

    @Override
    public JsonContentDto buildJsonContentDto(FollowRecord record) {
        JsonContentDto dto = new JsonContentDto();
        dto.setContent(record.getContent());
        dto.setParams(record.getParams());
        return dto;
    }
}
