package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

/**
 * An order of the customer centre with its customer; amounts in 1/10000 yuan.
 */
@Data
public class CustomerOrderSimpleInfoResp {

    private Long customerOrderId;

    private String orderNo;

    /**
     * @see cn.mirevo.customer.center.enums.electricity.OrderStatusEnum
     */
    private Integer orderStatus;

    private String skuName;

    private Long orderAmount;

    private Long discountAmount;

    private Long paidAmount;

    private String customerNum;

    private String customerName;

    private String customerPhone;
}
