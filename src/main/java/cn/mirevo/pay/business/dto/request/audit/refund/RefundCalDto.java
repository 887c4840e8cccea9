package cn.mirevo.pay.business.dto.request.audit.refund;

import java.io.Serializable;

import lombok.Data;

/**
 * The count and total of picked refunds.
 */
@Data
public class RefundCalDto implements Serializable {

    private Long totalAmount;

    private Integer count;
}
