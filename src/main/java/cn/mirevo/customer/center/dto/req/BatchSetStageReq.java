/*
 * Batch of stage settings for one business and source; one list item per customer and employee.
 */
package cn.mirevo.customer.center.dto.req;

import java.util.List;

import lombok.Data;

/**
 * 客户阶段的批量设置
 */
@Data
public class BatchSetStageReq {

    private Long bizId;

    private String source;

    private List<CustomerStageReq> list;
}
