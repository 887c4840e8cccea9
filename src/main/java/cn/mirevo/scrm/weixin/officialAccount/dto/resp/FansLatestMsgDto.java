/*
 * The most recent message between a fan and a staff member, with its time. Unlike its sibling
 * DTOs, it is not Serializable.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.resp;

import java.util.Date;

import cn.mirevo.scrm.weixin.message.dto.MsgData;

import lombok.Data;

/**
 * 粉丝与客服的最近一条消息
 */
@Data
public class FansLatestMsgDto {

    private String appId;

    private String openId;

    /**
     * The staff member's user id.
     */
    private Long userId;

    private MsgData content;

    private Date latestTime;
}
