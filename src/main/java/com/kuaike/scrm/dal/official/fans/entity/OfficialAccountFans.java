/*
 * A fan of an official account, identified by appId plus openId. Its uniqueId is the key that the
 * tag and subscribe log rows hold as officialAccountFansId. The blacklist fields are filtered by
 * BLACKLIST_WHERE, where the commas around each id in blackReasonIds let a match on ",7," skip
 * ",17,".
 */
package com.kuaike.scrm.dal.official.fans.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号粉丝
 */
@Data
@Table(name = "official_account_fans")
public class OfficialAccountFans {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * md5(appId + "_" + openId)
     */
    private String uniqueId;

    private Long bizId;

    private String corpId;

    private String appId;

    private String openId;

    private String unionId;

    private String nickname;

    private String noteName;

    private String remark;

    private String headImgUrl;

    /**
     * 0 未知, 1 男, 2 女
     */
    private Integer sex;

    private String country;

    private String province;

    private String city;

    private String mobile;

    /**
     * 1 已关注, 0 未关注
     */
    private Integer subscribe;

    private Date subscribeTime;

    private Date unsubscribeTime;

    /**
     * 1 在黑名单中, 0 不在
     */
    private Integer isInBlacklist;

    /**
     * 拉黑原因id, 形如 ",3,7,"
     */
    private String blackReasonIds;

    private String banReason;

    private Date banTime;

    private Long banOperatorId;

    /**
     * Written back by OfficialAccountFansMapper.batchUpdateCustomer, which updates each row by
     * primary key and leaves null fields alone.
     */
    private String customerNum;

    private Date createTime;

    private Date updateTime;
}
