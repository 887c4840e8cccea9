/*
 * Stores the WeChat Work corp a business has bound, with the credentials of its customized
 * application and of its own application.
 */
package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户绑定的企业微信
 */
@Data
@Table(name = "wework_corp")
public class WeworkCorp {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * WeworkCorpMapper.getByBizId returns a single corp for this id.
     */
    private Long bizId;

    private String corpId;

    private String corpName;

    private Integer isNewDkf;

    private Date createTime;

    /**
     * 代开发应用的agentid
     */
    private Integer customizedAgentId;

    /**
     * 代开发应用的secret（永久授权码），用于取企业的access_token
     */
    private String customizedSecret;

    private String name;

    private Integer agentId;

    /** The secret of the corp's own application. */
    private String secret;
}
