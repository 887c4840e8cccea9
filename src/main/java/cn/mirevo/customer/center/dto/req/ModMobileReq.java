/*
 * Lombok holder that sets both mobiles of a customer, noting the module and source of the change.
 */
package cn.mirevo.customer.center.dto.req;

import lombok.Data;

/**
 * 修改客户的两个手机号
 */
@Data
public class ModMobileReq {

    private Long bizId;

    private String customerNum;

    private String mobile1;

    private String mobile2;

    private Integer moduleType;

    private String source;
}
