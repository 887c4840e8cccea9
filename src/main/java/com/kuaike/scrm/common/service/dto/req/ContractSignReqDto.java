package com.kuaike.scrm.common.service.dto.req;

import lombok.Data;

/**
 * Asks for a new sign link of a contract; the signer's id number goes to the signing call only.
 */
@Data
public class ContractSignReqDto {

    private Long bizId;

    private String contractId;

    private String idNo;
}
