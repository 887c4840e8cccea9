/*
 * Batch of bindings for one business and source; each list item is one customer–employee pair.
 */
package cn.mirevo.customer.center.dto.req;

import java.util.List;

import lombok.Data;

/**
 * 客户与员工绑定关系的批量设置
 */
@Data
public class BatchSetBindingReq {

    private Long bizId;

    private String source;

    private List<CustomerBindReq> list;
}
