package com.kuaike.scrm.common.dto;

import lombok.Data;

/**
 * The logged-in user a request runs for: the user, the biz and its WeChat Work corp.
 */
@Data
public class CurrentUserInfo {

    private Long id;

    private Long bizId;

    private String corpId;
}
