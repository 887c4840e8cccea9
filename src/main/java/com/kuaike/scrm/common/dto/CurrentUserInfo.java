package com.kuaike.scrm.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * The logged-in user: who, of which business and WeWork corp.
 */
@Data
public class CurrentUserInfo implements Serializable {

    private Long id;

    private String name;

    private String mobile;

    private Long bizId;

    private String bizName;

    private String corpId;

    private String weworkUserId;
}
