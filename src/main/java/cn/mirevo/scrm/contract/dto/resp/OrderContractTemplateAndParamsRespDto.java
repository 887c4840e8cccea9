package cn.mirevo.scrm.contract.dto.resp;

import cn.mirevo.scrm.contract.dto.ContractParam;

import lombok.Data;

/**
 * The template and contract parameters chosen for an order.
 */
@Data
public class OrderContractTemplateAndParamsRespDto {

    private String orderNo;

    private String templateId;

    private String templateName;

    private String orderDetailUrl;

    private ContractParam params;
}
