package com.kuaike.scrm.dal.vip.condition;

import lombok.Data;

/**
 * The filter of a delete-friends task's friends.
 */
@Data
public class DelFriendDetailQueryCondition {

    private Long taskId;
    private Integer status;
    private String robotWeworkId;
    private Integer offset;
    private Integer pageSize;
}
