package com.kuaike.scrm.dal.official.reply.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.List;

import lombok.Data;

/**
 * Which auto-replies to list: of a relation and reply type, of one account or of several.
 */
@Data
public class AutoReplyQueryParam {

    private Long bizId;

    private Integer relationType;

    private Integer replyType;

    private String appId;

    private List<String> appIds;

    /** "asc" for oldest first, else newest first */
    private String sort;

    private PageDto pageDto;
}
