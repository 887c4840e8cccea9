/*
 * Filter and paging for the official account list, built with Lombok's builder or setters: one
 * appId or a collection of appIds, the name query, the bind-time order flag and a PageDto.
 */
package com.kuaike.scrm.dal.official.base.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 公众号列表查询条件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccountQueryParam {

    /**
     * 按公众号名称模糊查询
     */
    private String query;

    private String appId;

    private Collection<String> appIds;

    /**
     * 1 按授权时间倒序, 其他值正序
     */
    private Integer descendOrderByBindTime;

    private PageDto pageDto;
}
