/*
 * Input of ContactOpServiceImpl.modifyRemark, where remarkMobiles replaces the pair's whole stored
 * list and null clears it locally.
 */
package com.kuaike.scrm.wework.contact.dto;

import java.util.List;

import lombok.Data;

/**
 * 员工给客户备注的手机号
 */
@Data
public class ModifyRemarkDto {

    private Long bizId;

    private String corpId;

    private String weworkUserId;

    private String contactId;

    private List<String> remarkMobiles;
}
