package com.kuaike.common.sqlbuilder.dto;

import lombok.Data;

/**
 * One page of a paged query: page number (from 1), page size and the total row count.
 */
@Data
public class PageDto {

    private static final int DEF_PAGE_SIZE = 20;

    private Integer pageNum;

    private Integer pageSize;

    private Integer count;

    /** The first page at the default size. */
    public static PageDto getDefPageDto() {
        PageDto pageDto = new PageDto();
        pageDto.setPageNum(1);
        pageDto.setPageSize(DEF_PAGE_SIZE);
        return pageDto;
    }

    /** Pages needed for count rows, e.g. 401 rows at 200 a page give 3. */
    public int getTotalPageNum() {
        if (count == null || count <= 0) {
            return 0;
        }
        return (count + pageSize - 1) / pageSize;
    }

    /** Rows skipped before this page, for the mappers' limit clause. */
    public int getOffset() {
        return (pageNum - 1) * pageSize;
    }
}
