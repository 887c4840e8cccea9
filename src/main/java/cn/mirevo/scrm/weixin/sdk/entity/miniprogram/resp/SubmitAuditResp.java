/*
 * Answer to submitting an audit; the auditid field name is also its JSON key.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 提交审核结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SubmitAuditResp extends ErrorCode {

    private Long auditid;
}
