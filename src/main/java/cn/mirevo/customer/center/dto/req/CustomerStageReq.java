/*
 * Lombok holder for one employee's stage setting on a customer, with a final stage id, a status
 * and a reason.
 */
package cn.mirevo.customer.center.dto.req;

import lombok.Data;

/**
 * 员工给一个客户设置的阶段
 */
@Data
public class CustomerStageReq {

    private Long userId;

    private String weworkUserNum;

    private Long stageId;

    private String customerNum;

    private String remark;

    private Integer status;

    private Long finalStageId;

    private String stageReason;
}
