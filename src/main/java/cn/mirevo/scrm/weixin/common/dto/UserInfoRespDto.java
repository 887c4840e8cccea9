/*
 * A serializable bean of id, username, nickname, avatar and mobile. Lombok's @Data generates its
 * getters, setters, equals, hashCode and toString.
 */
package cn.mirevo.scrm.weixin.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Display information of a system user.
 */
@Data
public class UserInfoRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String username;

    private String nickname;

    private String avatar;

    private String mobile;
}
