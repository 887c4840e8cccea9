/*
 * Request body for generating a mini program scheme code, with Jackson mapping each field to its
 * snake_case key and Lombok supplying accessors; validate checks that the expiry fields agree with
 * each other.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req;

import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.AppletJumpWxa;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.Date;

import lombok.Data;

@Data
public class AppletGenerateSchemeReq {


    /**
     * 跳转到的目标小程序信息。
     */
    @JsonProperty("jump_wxa")
    private AppletJumpWxa jumpWxa;

    /**
     * 生成的scheme码类型，到期失效：true，永久有效：false。
     */
    @JsonProperty("is_expire")
    private Boolean isExpire;

    /**
     * 到期失效的scheme码的失效时间。
     */
    @JsonProperty("expire_time")
    private Date expireTime;

    /**
     * 到期失效的scheme码的类型，0：expire_time，1：expire_interval。
     */
    @JsonProperty("expire_type")
    private Integer expireType;

    /**
     * 到期失效的scheme码的失效间隔天数。
     */
    @JsonProperty("expire_interval")
    private Integer expireInterval;


    /**
     * Returns silently when the fields agree and otherwise throws IllegalArgumentException from
     * Guava Preconditions, so a permanent code with leftover expiry fields still passes.
     */
    public void validate() {
        // The null check comes first so that unboxing a null isExpire cannot throw; a null
        // isExpire skips every check, just as false does.
        if(isExpire != null && isExpire) {
            // An absent expireType, or any value other than 0 or 1, requires neither field; for
            // example isExpire=true, expireType=1 and expireInterval=null fails with the interval
            // message.
            if(expireType != null) {
                if(expireType == 0) {
                    Preconditions.checkArgument(expireTime != null, "到期失效时间必传");
                }
                if(expireType == 1) {
                    Preconditions.checkArgument(expireInterval != null, "到期失效天数必传");
                }
            }
        }
    }

}
