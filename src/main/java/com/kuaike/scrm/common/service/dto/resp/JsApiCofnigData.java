/*
 * Carries the four values a page passes to wx.config: the account appId, a timestamp in seconds, a
 * nonce string and the signature.
 */
package com.kuaike.scrm.common.service.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * wx.config parameters for the JS-SDK.
 */
@Data
public class JsApiCofnigData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    /**
     * 秒级时间戳
     */
    private Integer timeStamp;

    private String nonceStr;

    private String signature;
}
