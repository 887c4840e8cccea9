package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * &chapter 生成的小程序 scheme 码的返回结果
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AppletGenerateSchemeResp extends ErrorCode {

    /**
     * 生成的小程序 scheme 码
     */
    @JsonProperty("openlink")
    private String openLink;
}
