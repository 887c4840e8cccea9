package com.kuaike.scrm.wework.contact.dto;

import java.util.List;
import lombok.Data;

/**
 * The filter of the corp's members' external contacts: members (user ids) and contact name.
 */
@Data
public class ContactRelationListParams {

    private List<String> weworkUserIds;
    private String name;
}
