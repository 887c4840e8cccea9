package com.kuaike.scrm.dal.official.massMsg.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.Date;

import lombok.Data;

/**
 * 群发消息列表查询条件
 */
@Data
public class MassMessageQueryParam {

    /**
     * one message (detail)
     */
    private Long id;

    private String appId;

    /**
     * the accounts the operator may see; a message is listed when it goes to one of them
     */
    private Collection<String> appIds;

    /**
     * with textContent: a message matches by its material or by its text
     */
    private Collection<Long> materialIds;

    private String textContent;

    private String materialType;

    private Date sendStartTime;

    private Date sendEndTime;

    private String sendStatus;

    private Long creatorId;

    /**
     * 1 (default) newest send time first
     */
    private Integer descendOrderBySendTime;

    private PageDto pageDto;
}
