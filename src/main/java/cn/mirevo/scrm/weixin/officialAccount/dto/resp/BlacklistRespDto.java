/*
 * One row of the blacklist view: the fan's profile and tags, plus who banned them, when, and why.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.resp;

import cn.mirevo.scrm.weixin.common.dto.IdAndNameDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;

import com.kuaike.common.enums.EnumConstant;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A blacklisted fan with the reasons, time and operator of the ban.
 */
@Data
public class BlacklistRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String headImgUrl;

    private String nickName;

    private String appId;

    private String openId;

    private String mobile;

    private String country;

    private String province;

    private String city;

    /**
     * Sex as an EnumConstant, so the client gets both a value and its label.
     */
    private EnumConstant sexEnum;

    private List<WeworkTagDto> tagAndFlowInfoList;

    /**
     * The ban reasons as id-and-name pairs. banReason below is a separate single string, and
     * nothing in this class keeps the two in step.
     */
    private List<IdAndNameDto> banReasons;

    private String banReason;

    private Date banTime;

    /**
     * The staff member who made the ban.
     */
    private ModifierDto banOperator;
}
