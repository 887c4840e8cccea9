/*
 * Batch of tag settings for one business and source, one list item per customer and employee.
 */
package cn.mirevo.customer.center.dto.req;

import java.util.List;

import lombok.Data;

/**
 * 客户标签的批量设置
 */
@Data
public class BatchSetTagReq {

    private Long bizId;

    private String source;

    private List<CustomerTagReq> list;
}
