/*
 * A single sync() serves both sync interfaces, so whichever of them a caller injects runs contacts
 * first, then groups. It loads the business's rows that are not deleted, using entity examples,
 * and passes each row to IdTranslateService.
 */
package com.kuaike.scrm.synctask.service.impl;

import cn.mirevo.scrm.vip.service.IdTranslateService;

import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;
import com.kuaike.scrm.dal.vip.entity.VipWeworkReportChatRoom;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkContactMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkReportChatRoomMapper;
import com.kuaike.scrm.synctask.service.VipWeworkChatRoomSyncService;
import com.kuaike.scrm.synctask.service.VipWeworkContactSyncService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * For the current user's business: matches each contact and group its hosted accounts reported
 * to the corp's contacts and groups, so they are known by both ids.
 */
@Service
public class VipWeworkSyncServiceImpl implements VipWeworkContactSyncService, VipWeworkChatRoomSyncService {

    @Autowired
    private VipWeworkContactMapper vipWeworkContactMapper;
    @Autowired
    private VipWeworkReportChatRoomMapper vipWeworkReportChatRoomMapper;
    @Autowired
    private IdTranslateService idTranslateService;

    @Override
    public void sync() {
        // Both queries below are scoped to this one business id.
        Long bizId = LoginUtils.getCurrentUserBizId();
        VipWeworkContact contact = new VipWeworkContact();
        contact.setBizId(bizId);
        // tk.mybatis select(example) matches on non-null fields only, so bizId and isDeleted = 0
        // make up the whole filter.
        contact.setIsDeleted(0);
        // Rows are matched one at a time and nothing here is transactional; an exception from one
        // match stops the remaining contacts and all groups.
        vipWeworkContactMapper.select(contact).forEach(idTranslateService::matchVipContact);
        VipWeworkReportChatRoom room = new VipWeworkReportChatRoom();
        room.setBizId(bizId);
        room.setIsDeleted(0);
        vipWeworkReportChatRoomMapper.select(room).forEach(idTranslateService::matchVipChatRoom);
    }
}
