/*
 * Latest audit of a mini program: audit id, status code, reason and screenshot, plus ErrorCode
 * fields.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 最新一次审核信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LatestAuditStatusResp extends ErrorCode {

    /**
     * Named auditid so it matches the JSON key without an annotation.
     */
    private Long auditid;

    private Integer status;

    private String reason;

    private String screenshot;
}
