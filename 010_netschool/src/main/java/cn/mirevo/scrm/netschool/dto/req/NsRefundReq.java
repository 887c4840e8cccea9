/*
 * Carries the refund outcome for an order, mapped to snake_case JSON names through Jackson; the
 * common request fields come from NsBaseReq.
 */
package cn.mirevo.scrm.netschool.dto.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The callSuper settings put the NsBaseReq fields into equals, hashCode and toString, so two
 * refunds that differ only in base fields are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class NsRefundReq extends NsBaseReq {

    /**
     * 原支付交易的商户订单号
     */
    @JsonProperty("order_number")
    private String orderNumber;

    /**
     * 退款订单号，scrm传的是申请退款时候生成
     */
    @JsonProperty("refund_number")
    private String refundNumber;

    /**
     * 退款结果
     */
    @JsonProperty("refund_result")
    private String refundResult;

}
