/*
 * Target of a jump into a mini program: page path, query string and env_version.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 跳转到的目标小程序信息
 */
@Data
public class AppletJumpWxa {

    private String path;

    private String query;

    @JsonProperty("env_version")
    private String envVersion;
}
