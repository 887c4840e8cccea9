package cn.mirevo.pay.business.dto.vo;

import lombok.Data;

/**
 * 支付中心的支付/退款消息：orderNum 为支付交易号，bizOrderNum、bizRefundNum 为业务订单号、退款号
 */
@Data
public class PayMessageDto {

    private String orderNum;

    private String bizOrderNum;

    private String bizRefundNum;
}
