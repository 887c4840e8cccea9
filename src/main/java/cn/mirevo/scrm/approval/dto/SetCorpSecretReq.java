/*
 * Input of SettingApproveService.set: a corp id and that corp's approval app secret.
 */
package cn.mirevo.scrm.approval.dto;

import lombok.Data;

/**
 * 设置审批应用 secret
 */
@Data
public class SetCorpSecretReq {

    private String corpId;

    private String secret;
}
