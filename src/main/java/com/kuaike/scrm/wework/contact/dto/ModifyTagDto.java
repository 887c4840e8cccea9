/*
 * Input of ContactOpServiceImpl.modifyTag; a null tag list counts as empty, and removals are
 * stored before additions.
 */
package com.kuaike.scrm.wework.contact.dto;

import java.util.List;

import lombok.Data;

/**
 * 员工给客户加、去企业标签
 */
@Data
public class ModifyTagDto {

    private Long bizId;

    private String corpId;

    private String weworkUserId;

    private String contactId;

    private List<String> addTagIds;

    private List<String> removeTagIds;
}
