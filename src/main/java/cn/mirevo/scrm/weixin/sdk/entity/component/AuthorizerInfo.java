/*
 * Account details of an authorizing public account, as WeChat nests them under authorizer_info;
 * unknown keys are skipped. Account type and verification status come as {"id": n} objects read
 * into FunctionInfo.IdInfo. The nested BusinessInfo holds one 0/1 flag per feature.
 */
package cn.mirevo.scrm.weixin.sdk.entity.component;

import cn.mirevo.scrm.weixin.sdk.entity.component.FunctionInfo.IdInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 授权方公众号的基本信息
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("nick_name")
    private String nickName;

    @JsonProperty("head_img")
    private String headImg;

    /**
     * 0 订阅号, 1 由历史老帐号升级后的订阅号, 2 服务号
     */
    @JsonProperty("service_type_info")
    private IdInfo serviceTypeInfo;

    /**
     * -1 未认证, 0 微信认证, ...
     */
    @JsonProperty("verify_type_info")
    private IdInfo verifyTypeInfo;

    @JsonProperty("user_name")
    private String userName;

    @JsonProperty("principal_name")
    private String principalName;

    private String alias;

    /**
     * Null when the answer has no business_info object, so callers must check it before reading a
     * flag.
     */
    @JsonProperty("business_info")
    private BusinessInfo businessInfo;

    @JsonProperty("qrcode_url")
    private String qrcodeUrl;

    /**
     * 功能的开通状况: 0 未开通, 1 已开通
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BusinessInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * These are primitive ints, so a feature missing from business_info reads as 0, the same
         * as not enabled.
         */
        @JsonProperty("open_store")
        private int openStore;

        @JsonProperty("open_scan")
        private int openScan;

        @JsonProperty("open_pay")
        private int openPay;

        @JsonProperty("open_card")
        private int openCard;

        @JsonProperty("open_shake")
        private int openShake;
    }
}
