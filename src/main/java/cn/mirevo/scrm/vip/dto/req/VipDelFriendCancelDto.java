package cn.mirevo.scrm.vip.dto.req;

import lombok.Data;

/**
 * The delete-friends task to cancel (its number).
 */
@Data
public class VipDelFriendCancelDto {

    private String taskId;
}
