/*
 * Filter for official account operator queries, built with Lombok's builder or setters; bizId,
 * userIdentity and userId are single values, userIds and appIds collections.
 */
package com.kuaike.scrm.dal.official.base.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 公众号运营人员查询条件; 为空的条件不参与查询
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccountOperatorQueryParam {

    private Long bizId;

    private Integer userIdentity;

    private Long userId;

    private Collection<Long> userIds;

    private Collection<String> appIds;
}
