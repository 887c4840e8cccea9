/*
 * One row of the fan list: profile fields, subscribe state, blacklist flag, tags, owning account
 * and follow history.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.resp;

import com.kuaike.common.enums.EnumConstant;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of the fan list.
 */
@Data
public class FansListRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 粉丝唯一id
     */
    private String id;

    private String appId;

    private String openId;

    private String nickname;

    private String noteName;

    private String remark;

    private String headImgUrl;

    private String country;

    private String province;

    private String city;

    private String mobile;

    private Date subscribeTime;

    private Date unsubscribeTime;

    /**
     * Subscribe state as an EnumConstant, carrying both value and label.
     */
    private EnumConstant subscribeEnum;

    private EnumConstant sexEnum;

    /**
     * Spelled with a capital L, so its accessors are getIsInBlackList and setIsInBlackList.
     * Property-name copying from FansDetailRespDto's isInBlacklist will not match it.
     */
    private Integer isInBlackList;

    private List<WeworkTagDto> tagAndFlowInfoList;

    /**
     * 所属公众号
     */
    private StringIdAndNameDto officialAccountInfo;

    /**
     * 关注/取关记录
     */
    private List<OperateRecord> operateRecords;

    /**
     * One follow or unfollow event. The all-args constructor takes operateType then operateTime.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OperateRecord implements Serializable {

        private static final long serialVersionUID = 1L;

        private EnumConstant operateType;

        private Date operateTime;
    }
}
