package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

/**
 * A customer of the customer centre.
 */
@Data
public class CustomerDetailResp {

    private String customerNum;
    private String name;
}
