/*
 * Response row for one fan's recommendation log entry: who acted (uuid, nickname), which behavior
 * and condition, when it happened and when the message reached them, plus the message sent.
 */
package cn.mirevo.scrm.weixin.recommend.dto.resp;

import cn.mirevo.scrm.weixin.autoreply.dto.resp.NewsMaterialResp;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.SimpleMaterialDto;

import com.kuaike.common.enums.EnumConstant;

import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class RecommendOpLogResp {

    private String uuid;
    private String nickname;
    private EnumConstant behaviorType;
    private String condition;

    /**
     * 用户行为时间
     */
    private Date behaviorTime;

    /**
     * 消息触达时间
     */
    private Date sendTime;

    private Integer msgType;
    private String message;

    private SimpleMaterialDto material;

    private List<NewsMaterialResp> newsMaterialInfo;
}
