package com.kuaike.scrm.dal.contract.dto;

import lombok.Data;

/**
 * Filters and page of a business's contract templates.
 */
@Data
public class ContractTemplateQuery {

    private Long bizId;

    private Integer templateType;

    private String templateName;

    private Integer usedType;

    private Integer offset;

    private Integer limit;
}
