/*
 * Carries one follow record of an activity together with the following fan's nickname and avatar,
 * as filled by OfficialActiResultMapper.queryList.
 */
package com.kuaike.scrm.dal.official.fission.dto;

import java.util.Date;

import lombok.Data;

/**
 * 涨粉活动的一条关注记录及粉丝昵称
 */
@Data
public class OfficialActiResultDto {

    private Long id;

    private String actiId;

    private String appId;

    private String attentionOpenId;

    /**
     * Null when the fan has no row in official_account_fans, because the list query left-joins it.
     */
    private String nickname;

    private String headImgUrl;

    private String taskOpenId;

    private Date attentionTime;
}
