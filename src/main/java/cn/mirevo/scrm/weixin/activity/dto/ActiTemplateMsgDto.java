package cn.mirevo.scrm.weixin.activity.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 裂变活动的一个阶段: 目标人数, 奖品类型及通知文案
 */
@Data
public class ActiTemplateMsgDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ActivityType value: 1 physical prize, 0 e-book
     */
    private Integer type;

    private Integer goal;

    private String noticeStr1;

    private String noticeStr2;

    private String noticeStr3;

    private String str3;

    private String dataUrl;

    /**
     * code word a fan replies to ask about the parcel
     */
    private String processKey;

    private Integer isLimitedReward;

    private Integer limitedRewardNum;

    private String limitedRewardNoticeStr;
}
