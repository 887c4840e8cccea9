/*
 * Pay order request; PayCertBackgroundService.getSign signs every field except sign, so changing
 * any other field afterwards changes the signature.
 */
package cn.mirevo.pay.business.dto.request;

import cn.mirevo.pay.business.dto.vo.OrderHeaderDto;

import java.io.Serializable;

import lombok.Data;

/**
 * Places a pay order; signed.
 */
@Data
public class OrderRequest implements Serializable {

    private OrderHeaderDto orderHeaderDto;

    private String requestId;

    private String corpId;

    private String totalAmount;

    private String subject;

    /**
     * Holds a PayChannelType value, for example 3 for WEIXIN_JSAPI.
     */
    private Integer channelType;

    private String params;

    private String sign;
}
