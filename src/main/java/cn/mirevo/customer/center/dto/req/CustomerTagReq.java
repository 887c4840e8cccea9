/*
 * One customer's tag ids as set by one employee, named by wework number.
 */
package cn.mirevo.customer.center.dto.req;

import java.util.List;

import lombok.Data;

/**
 * 员工给一个客户打的标签
 */
@Data
public class CustomerTagReq {

    private String customerNum;

    private String weworkUserNum;

    private List<String> tagIds;
}
