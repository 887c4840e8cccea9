package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.UserPhoneInfoDto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 小程序手机号返回dto
 */
@Data
public class GetUserPhoneResp extends ErrorCode {
    /**
     * 用户手机号信息
     */
    @JsonProperty("phone_info")
    private UserPhoneInfoDto phoneInfo;
}
