/*
 * Response of the code exchange: errcode and errmsg, then the visitor's identity fields. Unknown
 * keys are ignored.
 */
package cn.mirevo.wework.sdk.entity.oauth2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 网页授权：code换取的访问用户身份。企业成员有userid（snsapi_privateinfo时还有user_ticket），非成员有openid，
 * 是企业客户时还有external_userid
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Userinfo {

    /**
     * WwOauth2Client treats a null errcode and 0 both as success.
     */
    @JsonProperty("errcode")
    private Integer errCode;

    @JsonProperty("errmsg")
    private String errMsg;

    @JsonProperty("userid")
    private String userId;

    /**
     * Passed to WwOauth2Client.getUserdetail to fetch the member's details.
     */
    @JsonProperty("user_ticket")
    private String userTicket;

    @JsonProperty("openid")
    private String openId;

    @JsonProperty("external_userid")
    private String externalUserId;

    @JsonProperty("deviceid")
    private String deviceId;
}
