package com.kuaike.scrm.common.service.dto.resp;

import lombok.Data;

/**
 * A contract's signing state, as sent to the contract-info topic.
 */
@Data
public class ContractStatusDto {

    private Long bizId;

    private String contractId;

    private Integer corpSignStatus;

    private Integer personalSignStatus;

    private Integer isArchived;

    private String signTime;

    private Integer status;
}
