package com.kuaike.scrm.dal.teladdfriend.dto;

import java.util.Date;
import lombok.Data;

/**
 * Which numbers waiting to be applied for to read, a page at a time.
 */
@Data
public class TaskMobileDto {

    private Long bizId;
    private Integer taskType;
    private Integer status;
    private Date expireDate;
    private Integer offset;
    private Integer pageSize;
}
