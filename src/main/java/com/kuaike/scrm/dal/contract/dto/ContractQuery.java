package com.kuaike.scrm.dal.contract.dto;

import java.util.Date;

import lombok.Data;

/**
 * Filters and page of a business's contract list.
 */
@Data
public class ContractQuery {

    private Long bizId;

    private Integer status;

    private Date createTimeBegin;

    private Date createTimeEnd;

    private String contractId;

    private String customerName;

    private Integer offset;

    private Integer limit;
}
