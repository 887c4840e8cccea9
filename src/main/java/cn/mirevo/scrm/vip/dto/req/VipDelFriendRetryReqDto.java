package cn.mirevo.scrm.vip.dto.req;

import lombok.Data;

/**
 * The delete-friends task (its number) to retry: one friend of it, or all that failed.
 */
@Data
public class VipDelFriendRetryReqDto {

    private String taskId;
    private String detailId;
}
