package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A payment the order centre keeps against an order.
 */
@Data
public class OrderPayRecordResp implements Serializable {

    private String payNo;

    private Long payAmount;

    private Integer payStatus;

    private Date payTime;

    private Integer channelType;

    private Integer platformType;

    private Integer entry;
}
