package com.kuaike.common.sqlbuilder.dto;

import lombok.Data;

/**
 * Paging of a list request: the page asked for (from 1) and its size in; the total count out.
 */
@Data
public class PageDto {

    private Integer pageNum;

    private Integer pageSize;

    private Integer count;
}
