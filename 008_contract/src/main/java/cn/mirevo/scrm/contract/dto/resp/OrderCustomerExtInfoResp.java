package cn.mirevo.scrm.contract.dto.resp;

import cn.mirevo.scrm.contract.ContractInfoDto;
import cn.mirevo.scrm.contract.dto.CustomerExtInfoDto;

import lombok.Data;

/**
 * 订单客户和合同信息
 */
@Data
public class OrderCustomerExtInfoResp {

    /**
     * sku名称
     */
    private String skuName;

    /**
     * 订单合同编号
     */
    private String orderContractNum;

    /**
     * 订单编号
     */
    private String orderNo;

    /**
     * 订单实付金额
     */
    private Long orderAmount;

    /**
     * 费用减免金额
     */
    private Long discountAmount;

    /**
     * 支付金额
     */
    private Long paidAmount;

    /**
     *  客户信息
     */
    private CustomerExtInfoDto customerExtInfo;

    /**
     * 合同信息
     */
    private ContractInfoDto contractInfo;
}
