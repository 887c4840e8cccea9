/*
 * Answers both relation queries from WeworkContactRelationMapper. Each scopes the query to the
 * corp of the user logged in on this thread, read through LoginUtils, because neither params type
 * carries a corp id.
 */
package com.kuaike.scrm.wework.contact.service.impl;

import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.wework.dto.WeworkUserContactDto;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactRelationMapper;
import com.kuaike.scrm.wework.contact.dto.ContactRelationDetailDto;
import com.kuaike.scrm.wework.contact.dto.ContactRelationDetailParams;
import com.kuaike.scrm.wework.contact.dto.ContactRelationListParams;
import com.kuaike.scrm.wework.contact.service.ContactRelationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContactRelationServiceImpl implements ContactRelationService {

    @Autowired
    private WeworkContactRelationMapper weworkContactRelationMapper;

    @Override
    public ContactRelationDetailDto detail(ContactRelationDetailParams params) {
        // Needs a current user set on the thread, as the tests' login does, or there is no corp to
        // scope by.
        return weworkContactRelationMapper.queryDetail(LoginUtils.getCurrentUserCorpId(), params.getWeworkUserId(),
                params.getContactId());
    }

    @Override
    public List<WeworkUserContactDto> queryWeworkContactRelationList(ContactRelationListParams params) {
        // The params pass unchanged to the mapper, together with the login's corp.
        return weworkContactRelationMapper.queryUserContacts(LoginUtils.getCurrentUserCorpId(), params);
    }
}
