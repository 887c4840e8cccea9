/*
 * Response of the user_ticket exchange: errcode and errmsg, then the member's profile fields. JSON
 * keys with no matching field are ignored.
 */
package cn.mirevo.wework.sdk.entity.oauth2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 网页授权：user_ticket换取的成员敏感信息
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetail {

    /**
     * Null when the answer has no errcode; WwOauth2Client treats null and 0 alike.
     */
    @JsonProperty("errcode")
    private Integer errCode;

    @JsonProperty("errmsg")
    private String errMsg;

    @JsonProperty("userid")
    private String userId;

    private String name;

    /**
     * 0未定义 1男 2女
     */
    private Integer gender;

    private String mobile;

    private String avatar;

    @JsonProperty("qr_code")
    private String qrCode;

    private String email;

    private String address;
}
