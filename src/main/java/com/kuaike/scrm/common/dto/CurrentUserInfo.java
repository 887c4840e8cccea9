package com.kuaike.scrm.common.dto;

import lombok.Data;

/**
 * The signed-in user a service call runs for.
 */
@Data
public class CurrentUserInfo {

    private Long id;

    private Long bizId;

    private String corpId;
}
