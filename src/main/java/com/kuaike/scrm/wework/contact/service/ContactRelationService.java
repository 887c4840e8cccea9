package com.kuaike.scrm.wework.contact.service;

import com.kuaike.scrm.dal.wework.dto.WeworkUserContactDto;
import com.kuaike.scrm.wework.contact.dto.ContactRelationDetailDto;
import com.kuaike.scrm.wework.contact.dto.ContactRelationDetailParams;
import com.kuaike.scrm.wework.contact.dto.ContactRelationListParams;

import java.util.List;

/**
 * The members' external contacts.
 */
public interface ContactRelationService {

    ContactRelationDetailDto detail(ContactRelationDetailParams params);

    /** The current user's corp's member-contact pairs the filter selects. */
    List<WeworkUserContactDto> queryWeworkContactRelationList(ContactRelationListParams params);
}
