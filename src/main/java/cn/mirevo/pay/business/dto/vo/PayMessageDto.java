package cn.mirevo.pay.business.dto.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * A message of the pay centre: an order paid, a refund or a transfer done.
 */
@Data
public class PayMessageDto implements Serializable {

    private String msgType;

    private String orderNum;

    private String bizOrderNum;

    private String bizRefundNum;

    private String bizTransNum;

    private String body;
}
