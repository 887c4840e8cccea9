package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.ContractInfoDto;
import cn.mirevo.scrm.contract.dto.CustomerExtInfoDto;
import cn.mirevo.scrm.contract.dto.OrderContractDto;
import cn.mirevo.scrm.contract.dto.req.SetTemplateAndParamsReqDto;
import cn.mirevo.scrm.contract.dto.resp.OrderContractTemplateAndParamsRespDto;
import cn.mirevo.scrm.contract.dto.resp.OrderCustomerExtInfoResp;

import java.util.List;

/**
 * Contract data is keyed by order number. setTemplateAndParams returns the contract number, and
 * setCustomerExtInfo is the step that generates the contract. The batch lookup is scoped by orgId
 * as well as the order numbers.
 */
public interface OrderContractService {

    /**
     * 获取订单合同模板类型和合同参数
     * @param orderNo 订单号
     * @return OrderContractTemplateAndParamsRespDto
     */
    OrderContractTemplateAndParamsRespDto getTemplateAndParams(String orderNo);

    /**
     * 设置模板类型和合同参数
     * @param reqDto SetTemplateAndParamsReqDto
     * @return 合同编号
     */
    String setTemplateAndParams(SetTemplateAndParamsReqDto reqDto);

    /**
     * 获取订单对应合同扩展信息
     * @param orderNo
     * @return
     */
    OrderCustomerExtInfoResp getOrderCustomerExtInfo(String orderNo);

    /**
     * 设置客户扩展信息并生成合同
     * @param dto CustomerExtInfoDto
     * @return 合同信息
     */
    ContractInfoDto setCustomerExtInfo(CustomerExtInfoDto dto);

    /**
     * 获取订单对应合同信息
     * @param orgId
     * @param orderNos
     * @return
     */
    List<OrderContractDto> getOrderContractInfoByOrderNos(Long orgId, List<String> orderNos);

}
