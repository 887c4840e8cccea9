package cn.mirevo.scrm.weixin.activity.dto;

import cn.mirevo.scrm.weixin.officialAccount.dto.resp.StringIdAndNameDto;

import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 裂变活动; stored as JSON in OfficialActi.content
 */
@Data
public class ActivityDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String code;

    private String appId;

    private StringIdAndNameDto app;

    private String template;

    private String name;

    private Date beginTime;

    private Date endTime;

    private String cover;

    private List<OverlayDto> overlay;

    private List<String> tagIds;

    private List<WeworkTagDto> tags;

    private List<ActiTemplateMsgDto> msgDtoList;

    /**
     * bit i set when phase i gives a physical prize
     */
    private Integer phaseCategories;

    private Integer maxGoal;

    /**
     * reply sent with the poster
     */
    private String autoResp;

    /**
     * reply to a fan who follows (template 002)
     */
    private String attentionResp;

    /**
     * reply to a fan who scans a code of this activity again
     */
    private String noticeStr4;

    private String str5;

    private String str6;

    private Integer isDraft;
}
