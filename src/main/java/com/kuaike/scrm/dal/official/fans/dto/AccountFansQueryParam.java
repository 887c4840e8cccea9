/*
 * Filter for the fan list and its count, read by OfficialAccountFansMapper.LIST_WHERE; null tagIds
 * or showBlackList apply no filter.
 */
package com.kuaike.scrm.dal.official.fans.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Collection;

import lombok.Data;

/**
 * 粉丝列表查询条件
 */
@Data
public class AccountFansQueryParam {

    private Collection<String> appIds;

    /**
     * 粉丝带有其中任一标签
     */
    private Collection<String> tagIds;

    /**
     * false 时不列出黑名单中的粉丝
     */
    private Boolean showBlackList;

    private PageDto pageDto;
}
