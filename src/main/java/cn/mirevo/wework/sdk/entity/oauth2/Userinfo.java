package cn.mirevo.wework.sdk.entity.oauth2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Who authorised (auth/getuserinfo).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Userinfo {

    @JsonProperty("userid")
    private String userId;
    @JsonProperty("user_ticket")
    private String userTicket;
}
