package com.kuaike.scrm.common.service.dto.resp;

import java.util.Date;

import lombok.Data;

/**
 * A fresh sign link of a contract.
 */
@Data
public class ContractSignRespDto {

    private String signUrl;

    private Date signUrlCreateTime;

    private String transactionNo;
}
