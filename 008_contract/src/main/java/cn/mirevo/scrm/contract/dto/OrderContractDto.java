/*
 * Lombok data holder linking an order number to its contract id, signing status code, and download
 * and preview URLs.
 */
package cn.mirevo.scrm.contract.dto;

import lombok.Data;

@Data
public class OrderContractDto {
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 签署状态
     */
    private Integer signStatus;
    /**
     * 合同id
     */
    private String contractId;
    /**
     * 下载地址
     */
    private String downloadUrl;
    /**
     * 预览地址
     */
    private String viewUrl;
}
