package com.kuaike.common.sqlbuilder.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 分页信息: the caller sends pageNum (from 1, default 1) and pageSize (default 10); the service writes back count (all
 * matching rows) and curPageCount (rows on this page). Mappers page with
 * {@code limit #{pageDto.offset}, #{pageDto.pageSize}}.
 */
@Data
public class PageDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * 页码, 从1开始
     */
    private Integer pageNum = 1;

    /**
     * 每页条数
     */
    private Integer pageSize = DEFAULT_PAGE_SIZE;

    /**
     * 总条数
     */
    private Integer count;

    /**
     * 当前页条数
     */
    private Integer curPageCount;

    /**
     * First page with the default page size.
     */
    public static PageDto getDefPageDto() {
        PageDto pageDto = new PageDto();
        pageDto.setPageNum(1);
        pageDto.setPageSize(DEFAULT_PAGE_SIZE);
        return pageDto;
    }

    /**
     * Rows skipped before this page: (pageNum - 1) * pageSize; a missing or non-positive page
     * number counts as the first page.
     */
    public int getOffset() {
        if (pageNum == null || pageNum < 1 || pageSize == null) {
            return 0;
        }
        return (pageNum - 1) * pageSize;
    }

    /**
     * Pages needed for count rows, e.g. 401 rows of 200 give 3; 0 when count or pageSize is unset.
     */
    public int getTotalPageNum() {
        if (count == null || pageSize == null || pageSize <= 0) {
            return 0;
        }
        return (count + pageSize - 1) / pageSize;
    }
}
