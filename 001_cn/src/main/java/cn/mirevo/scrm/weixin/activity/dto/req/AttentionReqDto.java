/*
 * Serializable request data that pairs a task openId with an attention openId under one activity
 * and app id, stamped with the attention time.
 */
package cn.mirevo.scrm.weixin.activity.dto.req;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * @Description 当前微信openId助力openId对应为1个助力记录
 */
@Data
public class AttentionReqDto implements Serializable {
    private static final long serialVersionUID = 327529385520681887L;
    private Long actiId;
    private String appId;
    /**
     * 任务openId
     */
    private String taskOpenId;
    private String attentionOpenId;
    private Date attentionTime;
}
