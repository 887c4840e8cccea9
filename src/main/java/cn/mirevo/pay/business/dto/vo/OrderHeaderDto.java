package cn.mirevo.pay.business.dto.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * The business order a payment belongs to.
 */
@Data
public class OrderHeaderDto implements Serializable {

    private String bizOrderNum;

    private String bizOrderInfos;

    private String amount;
}
