/*
 * Serializable statistics row for one sharer in an activity: nickname, owning account, activity
 * name, a numeric status with its display text, and valid task submission counts for this sharer
 * and for the whole activity.
 */
package cn.mirevo.scrm.weixin.activity.dto.resp;

import cn.mirevo.scrm.weixin.officialAccount.dto.resp.StringIdAndNameDto;
import lombok.Data;

import java.io.Serializable;

@Data
public class ElectronicsActiStatiscResp implements Serializable {

    private static final long serialVersionUID = -8786021014113177556L;

    /**
     * 分享人OpenId
     */
    String openId;

    /**
     * 分享人昵称
     */
    String nickName;

    /**
     * 所属公众号
     */
    StringIdAndNameDto app;

    /**
     * 活动名称
     */
    String actiName;

    /**
     * 状态
     */
    int status;

    /**
     * 状态字符串
     */
    String statusStr;

    /**
     * 活动有效提交任务量
     */
    int amount;

    /**
     * 活动所有用户有效提交任务数
     */
    int global;


}
