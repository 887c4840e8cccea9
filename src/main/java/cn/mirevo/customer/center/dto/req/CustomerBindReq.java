/*
 * Lombok holder pairing a customer number with an employee by user id and wework number, plus
 * deletion time.
 */
package cn.mirevo.customer.center.dto.req;

import java.util.Date;

import lombok.Data;

/**
 * 一个客户与一个员工的绑定关系（isDeleted 为 1 时是已解除）
 */
@Data
public class CustomerBindReq {

    private Long userId;

    private String customerNum;

    private String weworkUserNum;

    private Integer isDeleted;

    private Date deleteTime;
}
