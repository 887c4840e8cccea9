/*
 * User filter holding a collection of ids and a text query, with Lombok accessors.
 */
package com.kuaike.scrm.dal.official.base.dto;

import java.util.Collection;

import lombok.Data;

/**
 * 用户查询条件: 按id, 或按姓名、手机号模糊查询
 */
@Data
public class UserQueryParam {

    private Collection<Long> ids;

    private String query;
}
