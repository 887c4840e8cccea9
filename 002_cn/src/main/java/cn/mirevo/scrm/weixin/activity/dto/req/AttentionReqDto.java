/*
 * Serializable request describing one follow event in an activity: the activity ID, the account
 * AppId, the task creator's OpenId, the follower's OpenId and the follow time.
 */
package cn.mirevo.scrm.weixin.activity.dto.req;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class AttentionReqDto implements Serializable {

    private static final long serialVersionUID = 327529385520681887L;

    /**
     * 活动ID
     */
    Long actiId;

    /**
     * 公众号AppId
     */
    String appId;

    /**
     * 任务动作创建者的OpenId
     */
    String taskOpenId;

    /**
     * 点击关注的用户OpenId
     */
    String attentionOpenId;

    /**
     * 点击关注的时间
     */
    Date attentionTime;

}
