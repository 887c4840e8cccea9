/*
 * Lombok holder for one customer's basic data under a business. Type and gender are bare Integers
 * with no enum tied to them here.
 */
package cn.mirevo.customer.center.dto.req;

import lombok.Data;

/**
 * 客户基本信息
 */
@Data
public class CustomerDetailReq {

    private Long bizId;

    private String customerNum;

    private String name;

    private String avatar;

    private String corpName;

    private String corpFullName;

    private Integer type;

    private Integer gender;

    private String source;

    private Long channelId;
}
