package com.kuaike.scrm.dal.official.reply.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.List;

import lombok.Data;

/**
 * Which keyword auto-replies to list, optionally those whose keyword contains a text.
 */
@Data
public class KeywordAutoReplyQueryParam {

    private Long bizId;

    private Integer relationType;

    private Integer replyType;

    private String appId;

    private List<String> appIds;

    private String keyword;

    /** "asc" for oldest first, else newest first */
    private String sort;

    private PageDto pageDto;
}
