package cn.mirevo.scrm.weixin.message.dto;

import cn.mirevo.scrm.weixin.material.dto.resp.NewsMaterialResultDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 会话消息: a message as the chat view shows it, with the fan's or staff member's name and avatar
 */
@Data
public class ConvrMsg {

    private Long id;

    private String appId;

    private String openId;

    private Long userId;

    private Long msgId;

    private Long servantSessionId;

    /**
     * MsgSendType
     */
    private Integer sendType;

    /**
     * MsgSyncStatus
     */
    private Integer syncStatus;

    private String msgType;

    private MsgData msgData;

    private Date sendTime;

    private String nickName;

    private String noteName;

    private String headImgUrl;

    /**
     * the articles of a mass-sent news, with their copyright check
     */
    private List<NewsMaterialResultDto> newsMaterialInfo;
}
