package com.kuaike.common.sqlbuilder.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A page of a list: page number from 1, page size, the total count the query found and the
 * count on this page.
 */
@Data
public class PageDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNum = 1;
    private Integer pageSize = 20;
    private Integer count;
    private Integer curPageCount;

    /** The number of rows before this page. */
    public int getOffset() {
        return (Math.max(pageNum, 1) - 1) * pageSize;
    }
}
