package com.kuaike.scrm.dal.official.fission.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 裂变活动列表查询条件; status is the status derived at now (ActivityStatus)
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityQueryParam {

    private String name;

    private String appId;

    private Collection<String> appIds;

    private String appName;

    private String template;

    /**
     * with endTime: activities whose time overlaps [beginTime, endTime]
     */
    private Date beginTime;

    private Date endTime;

    private Integer status;

    private Long bizId;

    private Date now;

    private Long excludeId;

    private PageDto pageDto;
}
