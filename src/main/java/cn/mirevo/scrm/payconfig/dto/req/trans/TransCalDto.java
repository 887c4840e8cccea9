package cn.mirevo.scrm.payconfig.dto.req.trans;

import lombok.Data;

/**
 * The count and total of picked transfers.
 */
@Data
public class TransCalDto {

    private String totalAmount;

    private Integer count;
}
