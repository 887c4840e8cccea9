package cn.mirevo.scrm.payconfig.dto.req;

import com.google.common.base.Preconditions;
import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * Asks the pay and refund state of an order.
 */
@Data
public class OrderStatusReq {

    private String orderNo;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(this.orderNo), "orderNo is null or empty");
    }
}
