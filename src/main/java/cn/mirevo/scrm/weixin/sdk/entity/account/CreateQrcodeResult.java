/*
 * WeChat's answer to creating a parametric QR code: the ticket that WxQrcodeAPI.getQrcodeUrl
 * takes, its expire_seconds lifetime and a url, with errcode/errmsg inherited.
 */
package cn.mirevo.scrm.weixin.sdk.entity.account;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 带参数二维码
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CreateQrcodeResult extends ErrorCode {

    private static final long serialVersionUID = 1L;

    private String ticket;

    @JsonProperty("expire_seconds")
    private Integer expireSeconds;

    private String url;
}
