/*
 * Pairs one privacy key with the popup text shown for it, bound to snake_case JSON keys through
 * Jackson.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class PrivacySettingListDto {
    /**
     * 用户隐私键
     */
    @JsonProperty("privacy_key")
    private String privacyKey;
    /**
     * 需要弹框显示的隐私文本
     */
    @JsonProperty("privacy_text")
    private String privacyText;
}
