/*
 * Holds the result of placing a payment order as a Lombok @Data bean, with extraData as an open
 * string-keyed map and payAmount as a Long.
 */
package cn.mirevo.scrm.payconfig.dto.resp;

import lombok.Data;

import java.util.Map;

@Data
public class OrderPayResp {
    /**
     * 业务方订单号
     */
    private String bizOrderNum;
    /**
     * 下单编号
     */
    private String orderNum;
    /**
     * 外部支付流水号
     */
    private String outOrderNum;
    /**
     * 跳转链接
     */
    private String jumpUrl;
    /**
     * 拓展数据
     */
    private Map<String, Object> extraData;
    /**
     * 支付渠道编码
     */
    private String payChannelCode;
    /**
     * 支付金额
     */
    private Long payAmount;
}
