/*
 * Request body pairing one robot account with the set of its contacts to act on.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;

import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class VipDelFriendAddReqDto {

    /**
     * 机器人微信id
     */
    private String robotWeworkId;
    /**
     * 机器人对应的好友集合
     */
    private Set<String> contactIds;

    /**
     * Throws IllegalArgumentException if the robot id is blank or the contact set is null or
     * empty.
     */
    public void validateParams(){
        Preconditions.checkArgument(StringUtils.isNotBlank(this.robotWeworkId), "机器人微信id不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(this.contactIds), "机器人对应的好友集合不能为空");
    }
}
