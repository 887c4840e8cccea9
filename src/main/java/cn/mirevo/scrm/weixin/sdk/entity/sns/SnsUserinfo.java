/*
 * Profile of a user obtained through web authorization: openid, nickname, sex, location, avatar
 * url, privilege list and unionid.
 */
package cn.mirevo.scrm.weixin.sdk.entity.sns;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 网页授权用户信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SnsUserinfo extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("openid")
    private String openId;

    @JsonProperty("nickname")
    private String nickname;

    /**
     * Boxed Integer, so a missing sex stays null instead of 0.
     */
    @JsonProperty("sex")
    private Integer sex;

    @JsonProperty("province")
    private String province;

    @JsonProperty("city")
    private String city;

    @JsonProperty("country")
    private String country;

    @JsonProperty("headimgurl")
    private String headImgUrl;

    /**
     * A JSON array of strings, read as a list.
     */
    @JsonProperty("privilege")
    private List<String> privilege;

    /**
     * Null when the answer holds no unionid.
     */
    @JsonProperty("unionid")
    private String unionId;
}
