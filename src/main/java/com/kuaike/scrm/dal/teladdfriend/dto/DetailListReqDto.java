/*
 * Carries the same fields as ListReqDto, plus filters on a number's status, its apply and
 * add-success time ranges, and roomId. Lombok @Data supplies the accessors.
 */
package com.kuaike.scrm.dal.teladdfriend.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import java.util.Date;
import java.util.List;
import java.util.Set;
import lombok.Data;

/**
 * The filter of an add-friend task's numbers.
 */
@Data
public class DetailListReqDto {

    private Long bizId;
    private String corpId;
    private Integer taskType;
    private String taskNum;
    /**
     * Because this is a Set, each user id appears only once.
     */
    private Set<Long> manageUserIds;
    private Long createBy;
    private String query;
    private Date beginCreateTime;
    private Date endCreateTime;
    private Integer addType;
    private List<String> weworkUserNums;
    private PageDto pageDto;
    private Integer status;
    private Date applyTimeBegin;
    private Date applyTimeEnd;
    private Date addSuccessTimeBegin;
    private Date addSuccessTimeEnd;
    private String roomId;
}
