package cn.mirevo.scrm.weixin.sdk.entity.message.event.job;

import com.fasterxml.jackson.annotation.JsonAlias;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Copyright check of a mass-sent news message (CopyrightCheckResult of MASSSENDJOBFINISH).
 */
@Data
public class CopyrightCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonAlias("CheckState")
    private Integer checkState;

    @JsonAlias("ResultList")
    private List<ArticleCheckResult> resultList;
}
