/*
 * A serializable bean of single-phase activity content, whose field names match those of
 * ActivityDto and ActiTemplateMsgDto.
 */
package cn.mirevo.scrm.weixin.activity.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 旧版(单阶段)活动内容; transferData copies its same-named fields into ActivityDto
 */
@Data
public class OldActivityDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String name;

    private String cover;

    private String autoResp;

    private String attentionResp;

    private String str5;

    private String str6;

    /**
     * Primitive int, so an absent goal reads as 0, not null as ActiTemplateMsgDto's Integer goal
     * would.
     */
    private int goal;

    private String noticeStr1;

    private String noticeStr2;

    private String noticeStr3;

    private String str3;

    private String dataUrl;

    private String processKey;
}
