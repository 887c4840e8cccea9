package com.kuaike.scrm.dal.vip.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * A purchase of hosted-account seats of a corp: the first opening (addType 1) or an expansion (2), with the seats and the end time paid for.
 */
@Data
@Table(name = "vip_wework_setting")
public class VipWeworkSetting {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String num;
    private Long bizId;
    private String corpId;
    private Integer addType;
    private Integer vipCount;
    private Integer expansionCount;
    private Long openPeriod;
    private Date endTime;
    private Long originalPrice;
    private Long price;
    private Long totalPay;
    private Integer isDeleted;
    private Long createBy;
    private Date createTime;
    private Long updateBy;
    private Date updateTime;
}
