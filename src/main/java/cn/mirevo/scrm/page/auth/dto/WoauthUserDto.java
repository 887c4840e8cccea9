/*
 * Holds, as a serializable Lombok bean with generated accessors, the request-side data of a
 * landing-page visitor together with the identity and profile fields of the authorised user; it
 * has no logic of its own.
 */
package cn.mirevo.scrm.page.auth.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 落地页访客：cookie、ip 与登录态中的授权用户信息
 */
@Data
public class WoauthUserDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String snsUserInfoToken;

    private String ip;

    private String uniqId;

    private String cookie;

    private Integer type;

    private Long bizId;

    private Integer sex;

    private String appId;

    private String corpId;

    private String uniqueId;

    private String openId;

    private String userId;

    private String deviceId;

    private String externalUserId;

    private String country;

    private String province;

    private String city;

    private String name;

    private String avatar;
}
