/*
 * A user's phone number in three parts as WeChat returns them: phoneNumber, purePhoneNumber and
 * countryCode.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto;

import lombok.Data;

/**
 * 用户手机号
 */
@Data
public class UserPhoneInfoDto {

    private String phoneNumber;

    private String purePhoneNumber;

    private String countryCode;
}
