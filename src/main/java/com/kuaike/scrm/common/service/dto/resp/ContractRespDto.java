package com.kuaike.scrm.common.service.dto.resp;

import java.util.Date;

import lombok.Data;

/**
 * A created contract and the link its customer signs it at.
 */
@Data
public class ContractRespDto {

    private String contractId;

    private String viewUrl;

    private String downloadUrl;

    private String fddSignUrl;

    private String transactionNo;

    private Date signUrlCreateTime;
}
