/*
 * Holds contract pricing and callback settings: verifyPrice starts at zero, while unitPrice and
 * callbackHost stay null until set.
 */
package cn.mirevo.scrm.contract.dto;

import lombok.Data;

@Data
public class ContractConfig {
    /**
     * 认证价格
     */
    private Integer verifyPrice = 0;
    /**
     * 每份合同的签约单价
     */
    private Integer unitPrice;
    /**
     * 回调域名地址
     */
    private String callbackHost;
}
