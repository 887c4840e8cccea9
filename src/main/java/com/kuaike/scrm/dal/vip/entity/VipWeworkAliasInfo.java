package com.kuaike.scrm.dal.vip.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * The nickname and avatar of a WeChat Work user by digit id.
 */
@Data
@Table(name = "vip_wework_alias_info")
public class VipWeworkAliasInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String weworkId;
    private String nickname;
    private String avatar;
    private String province;
    private String city;
}
