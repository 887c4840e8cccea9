/*
 * Request body for setting a mini program's privacy configuration, with Jackson mapping each field
 * to its snake_case key and Lombok generating accessors.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req;

import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.PrivacyOwnerSettingDto;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.PrivacySettingListDto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * No checks are made here, so any field may be left null.
 */
@Data
public class SetPrivacySettingReq {


    /**
     * 隐私协议版本
     */
    @JsonProperty("privacy_ver")
    private Integer privacyVer;

    /**
     * 小程序收集的用户信息配置
     */
    @JsonProperty("setting_list")
    private List<PrivacySettingListDto> settingList;

    /**
     * 开发者（第三方）对信息收集目的的说明等
     */
    @JsonProperty("owner_setting")
    private PrivacyOwnerSettingDto ownerSetting;

}
