/*
 * Entity for oauth_short_url; OauthShortUrlMapper reads it by origin url, by origin url and appId,
 * or by short url.
 */
package com.kuaike.scrm.dal.marketing.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 授权短链：短码对应的原始url与授权页url
 */
@Data
@Table(name = "oauth_short_url")
public class OauthShortUrl {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 公众号appId或企业corpId
     */
    private String appId;

    private Integer type;

    private String originUrl;

    private String oauthUrl;

    private String shortUrl;

    private Date createTime;

    private Date updateTime;

    /**
     * Soft-delete flag: the mapper's lookups only see rows where it is 0.
     */
    private Integer isDeleted;
}
