/*
 * A customer's number, name and two mobiles.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

/**
 * 客户详情
 */
@Data
public class CustomerDetailResp {

    private String customerNum;

    private String name;

    private String mobile1;

    private String mobile2;
}
