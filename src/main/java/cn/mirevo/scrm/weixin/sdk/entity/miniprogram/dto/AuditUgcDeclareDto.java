/*
 * User-generated-content declaration of an audit: scene and method codes as integer lists, a free
 * description of other scenes, and audit-team details.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * 用户生成内容场景信息
 */
@Data
public class AuditUgcDeclareDto {

    private List<Integer> scene;

    @JsonProperty("other_scene_desc")
    private String otherSceneDesc;

    private List<Integer> method;

    @JsonProperty("has_audit_team")
    private Integer hasAuditTeam;

    @JsonProperty("audit_desc")
    private String auditDesc;
}
