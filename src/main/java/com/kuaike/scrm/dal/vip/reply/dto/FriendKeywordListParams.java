/*
 * Holds the business, operator, node, type, id, user and update-time filters and the page for
 * listing friend keyword replies. Lombok @Data generates accessors, equals, hashCode and toString
 * over every field, so any field added here joins all of them.
 */
package com.kuaike.scrm.dal.vip.reply.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Filters and page of the friend keyword reply list.
 */
@Data
public class FriendKeywordListParams {

    private Long bizId;
    private Long operatorId;
    private Set<Long> nodeIds;
    private Integer relationType;
    private Integer replyType;
    private List<Integer> replyTypes;
    private String defaultMsgType;
    private Collection<Long> ids;
    private List<Long> userIds;
    private Date updateStartTime;
    private Date updateEndTime;
    private PageDto pageDto;
    private Integer timeSort;
}
