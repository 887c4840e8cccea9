/*
 * Logged-in web page user kept in the login cache. It is Serializable with a fixed
 * serialVersionUID, so cached copies stay readable while the fields stay compatible.
 */
package cn.mirevo.scrm.page.auth.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 网页授权用户：登录态缓存（redis）中的内容，type 0 公众号授权，1 企业微信授权
 */
@Data
public class SnsUserDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    private Long businessCustomerId;

    /**
     * 公众号appId或企业corpId
     */
    private String appId;

    private String openId;

    private String uniqueId;

    private String userId;

    private String deviceId;

    private String externalUserId;

    private String nickname;

    private Integer sex;

    private String province;

    private String city;

    private String country;

    private String headImgUrl;
}
