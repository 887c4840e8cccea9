/*
 * Builder-built filter holding a business id, a set of app ids, a search text and an optional
 * page.
 */
package com.kuaike.scrm.dal.official.smartPush.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Collection;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RecommendQueryParam {
    private Long bizId;
    private Collection<String> appIds;
    private String query;
    private PageDto pageDto;
}
