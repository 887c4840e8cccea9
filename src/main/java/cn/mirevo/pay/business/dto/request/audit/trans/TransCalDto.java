package cn.mirevo.pay.business.dto.request.audit.trans;

import java.io.Serializable;

import lombok.Data;

/**
 * The count and total of picked transfers.
 */
@Data
public class TransCalDto implements Serializable {

    private Long totalAmount;

    private Integer count;
}
