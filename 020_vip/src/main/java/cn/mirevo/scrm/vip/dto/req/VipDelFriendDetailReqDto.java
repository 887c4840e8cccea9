/*
 * Paged detail query for one task, optionally filtered by status and account; validateParams
 * checks it and fills in default paging before use.
 */
package cn.mirevo.scrm.vip.dto.req;

import cn.mirevo.scrm.vip.enums.DelFriendsStatus;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Objects;

import lombok.Data;

@Data
public class VipDelFriendDetailReqDto {
    private String taskId;
    private Integer status;
    private String weworkUserNum;
    private PageDto pageDto;

    public void validateParams(){
        Preconditions.checkNotNull(this.taskId, "任务id不能为空");
        // Status is optional, but a given value must map to a DelFriendsStatus; otherwise
        // checkNotNull throws NullPointerException, as it does for a null taskId.
        if (Objects.nonNull(this.status)) {
            DelFriendsStatus delFriendsStatus = DelFriendsStatus.getType(this.status);
            Preconditions.checkNotNull(delFriendsStatus, "状态值不合法");
        }

        if (Objects.isNull(this.pageDto)) {
            this.pageDto = new PageDto();
        }
    }
}
