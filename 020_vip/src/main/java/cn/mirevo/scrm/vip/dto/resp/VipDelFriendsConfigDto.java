/*
 * Holds an interval range and two count limits; Lombok generates the accessors, and fields never
 * set stay null.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

@Data
public class VipDelFriendsConfigDto {
    private Integer minDelFriendsInterval;
    private Integer maxDelFriendsInterval;
    private Integer minDelFriendsLimitCount;
    private Integer everyDayDelFriendsUpperLimit;
}
