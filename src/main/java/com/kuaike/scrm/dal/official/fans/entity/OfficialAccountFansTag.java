package com.kuaike.scrm.dal.official.fans.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号粉丝的标签（fans_id 为粉丝的 unique_id）
 */
@Data
@Table(name = "official_account_fans_tag")
public class OfficialAccountFansTag {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String fansId;

    private String officialAccountTagId;

    private Date createTime;
}
