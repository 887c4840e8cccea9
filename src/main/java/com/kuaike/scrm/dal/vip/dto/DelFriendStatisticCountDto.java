package com.kuaike.scrm.dal.vip.dto;

import lombok.Data;

/**
 * How many friends of a delete-friends task are in each state.
 */
@Data
public class DelFriendStatisticCountDto {

    private Long taskId;
    private Integer notStartCount;
    private Integer ongoingCount;
    private Integer successCount;
    private Integer failCount;
}
