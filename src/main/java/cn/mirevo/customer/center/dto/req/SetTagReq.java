/*
 * Replaces a customer's tag ids under one business and source.
 */
package cn.mirevo.customer.center.dto.req;

import java.util.List;

import lombok.Data;

/**
 * 一个客户的标签（不区分员工）
 */
@Data
public class SetTagReq {

    private Long bizId;

    private String customerNum;

    private String source;

    private List<String> tagIds;
}
