package cn.mirevo.scrm.weixin.sdk.entity.message.event.job;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.io.Serializable;

import lombok.Data;

/**
 * Copyright check result of one article of a mass-sent news message; articleIdx counts from 1.
 */
@Data
public class ArticleCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonAlias("ArticleIdx")
    private Integer articleIdx;

    @JsonAlias("AuditState")
    private Integer auditState;
}
