/*
 * Value bean that SettingApproveService.detail answers; Lombok generates its accessors.
 */
package cn.mirevo.scrm.approval.dto;

import lombok.Data;

/**
 * 审批应用配置：secret，以及企微回调的 URL、Token、EncodingAESKey
 */
@Data
public class GetCorpTokenCfg {

    private String secret;

    private String callbackUrl;

    private String token;

    private String aeskey;
}
