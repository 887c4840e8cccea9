/*
 * Row of corp_agent_token mapped by tk.mybatis: a corp's app identity (corp id, agent id, secret)
 * with its cached access token and that token's expiry time.
 */
package com.kuaike.scrm.dal.accessToken.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业自建应用的 access_token
 */
@Data
@Table(name = "corp_agent_token")
public class CorpAgentToken {

    /**
     * The database assigns the id on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String corpId;

    private String agentId;

    private String secret;

    private String accessToken;

    private Date expireTime;

    private Date createTime;

    private Date updateTime;
}
