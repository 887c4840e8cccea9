/*
 * Lombok data holder for a new lead: contact, tags, creator, allocation and source codes.
 */
package cn.mirevo.crm.common.service.dto.req;

import java.util.List;

import lombok.Data;

/**
 * 新增线索
 */
@Data
public class CrmLeadsReq {

    /**
     * Codes go as plain Integers here, for example allocRule 1 for INNER_SYSTEM and sourceType 1
     * for SCRM_SYNC.
     */
    private String corpId;

    private String mobile;

    private String name;

    private List<String> tagIds;

    private Long creatorId;

    private Integer allocRule;

    private Long allocUserId;

    private Integer sourceType;
}
