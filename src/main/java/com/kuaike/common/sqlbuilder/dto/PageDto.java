package com.kuaike.common.sqlbuilder.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A page asked for (pageNum from 1, pageSize) and, in answers, the count of all rows.
 */
@Data
public class PageDto implements Serializable {

    private Integer pageNum;

    private Integer pageSize;

    private Integer count;
}
