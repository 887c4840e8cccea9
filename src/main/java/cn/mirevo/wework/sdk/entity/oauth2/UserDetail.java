package cn.mirevo.wework.sdk.entity.oauth2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * The private info of who authorised (auth/getuserdetail).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetail {

    private String userid;
    private String gender;
    private String avatar;
    private String mobile;
    private String email;
    private String address;
}
