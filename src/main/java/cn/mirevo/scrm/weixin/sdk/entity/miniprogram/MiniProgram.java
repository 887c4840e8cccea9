/*
 * The mini program a message or button jumps to: its appid and page path, under WeChat's lowercase
 * keys.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 跳转的小程序
 */
@Data
public class MiniProgram implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("appid")
    private String appId;

    @JsonProperty("pagepath")
    private String pagePath;
}
