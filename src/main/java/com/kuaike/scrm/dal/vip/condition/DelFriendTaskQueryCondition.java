/*
 * Filter and page of the delete-friends task list: business, task ids, creators, creation time
 * range, offset and page size.
 */
package com.kuaike.scrm.dal.vip.condition;

import java.util.Date;
import java.util.Set;
import lombok.Data;

/**
 * The filter of the delete-friends task list.
 */
@Data
public class DelFriendTaskQueryCondition {

    private Long bizId;
    private Set<Long> taskIds;
    private Set<Long> userIds;
    private Date beginCreateTime;
    private Date endCreateTime;
    private Integer offset;
    private Integer pageSize;
}
