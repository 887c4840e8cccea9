/*
 * Full profile of one fan, including subscribe and unsubscribe times, blacklist flag and tags.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.resp;

import com.kuaike.common.enums.EnumConstant;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 粉丝详情; the fan's fields of the same name are copied in.
 */
@Data
public class FansDetailRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 粉丝唯一id
     */
    private String id;

    private String appId;

    private String openId;

    private String unionId;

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
     * An Integer flag, so it can be null when unset. The getter Lombok makes is getIsInBlacklist,
     * which differs in case from the list DTO's getIsInBlackList.
     */
    private Integer isInBlacklist;

    private EnumConstant sexEnum;

    private List<WeworkTagDto> tagAndFlowInfoList;
}
