/*
 * Models the reply to a URL Link request: the error fields inherited from ErrorCode, plus the
 * generated link read from the url_link key.
 */
package cn.mirevo.scrm.weixin.sdk.entity.applet;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class GenerateUrlLinkResp extends ErrorCode {

    /**
     * 小程序 URL Link
     */
    @JsonProperty("url_link")
    private String urlLink;
}
