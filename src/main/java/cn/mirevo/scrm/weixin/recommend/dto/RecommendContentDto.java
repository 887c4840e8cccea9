package cn.mirevo.scrm.weixin.recommend.dto;

import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;

import java.util.List;

import lombok.Data;

@Data
public class RecommendContentDto {
    /** SendWay: instant or delayed */
    private Integer sendWay;
    /** minutes after the trigger, for a delayed send */
    private Long delayTime;
    private List<AutoReplyMsgDto> msg;
}
