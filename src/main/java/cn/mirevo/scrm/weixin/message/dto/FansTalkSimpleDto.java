/*
 * Pairs a fan and a staff user with the count of matching messages between them, plus the account
 * name, avatar and names shown in the results.
 */
package cn.mirevo.scrm.weixin.message.dto;

import lombok.Data;

/**
 * 一个粉丝与客服的聊天记录里匹配搜索词的条数
 */
@Data
public class FansTalkSimpleDto {

    private Long userId;

    private String appId;

    private String openId;

    private Integer matchCount;

    private String appName;

    private String headImgUrl;

    private String nickName;

    private String noteName;
}
