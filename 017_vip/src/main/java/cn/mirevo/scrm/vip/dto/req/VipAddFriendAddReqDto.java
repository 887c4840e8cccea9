/*
 * Holds a request to create a friend-adding task from a set of phone numbers with remarks, and
 * checks it with Guava Preconditions. Each failed rule throws IllegalArgumentException carrying
 * its message, and checks stop at the first failure. validate and validateForAlloc run identical
 * checks in the same order, except that validate first requires a task name.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.common.dto.addfriend.TelAddFriendWelcomeDto;
import com.kuaike.scrm.common.dto.addfriend.TelAndRemarkDto;
import com.kuaike.scrm.common.enums.addfriend.AddFriendsTaskType;
import com.kuaike.scrm.common.enums.addfriend.TelAddType;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class VipAddFriendAddReqDto {
    
    private Long bizId;

    private String corpId;
    
    private String taskNum;

    private String taskName;

    private List<String> weworkUserNums;

    private Set<String> channelIds;
    /**
     * {@link TelAddType}
     */
    private Integer addType;

    private Set<String> tagIds;
    /**
     * 是否去重
     */
    private Integer isDistinct;

    private Date deadline;
    //链接地址
    private String fileUrl;
    //备注
    private String friendRemark;
    /**
     * 加好友欢迎语设置
     */
    private TelAddFriendWelcomeDto friendWelcome;
    /**
     * 手机号及备注，参考 {@link TelAndRemarkDto}
     */
    private Set<TelAndRemarkDto> telAndRemarkDtos;
    
    /**
     * Validation calls taskType.equals, so this default keeps it non-null when the caller never
     * sets it.
     */
    private Integer taskType = AddFriendsTaskType.NORMAL_ADD.getValue();

    private Integer allocType;
    
    private String batchId ;

    private Integer filteredLeads;

    private Boolean isMarketingSop = Boolean.FALSE;

    /** 操作用户 */
    private Long userId = -1L;

    /** 校验任务参数，包括任务名 */
    public void validate() {
        // The blank check runs first, so the length check below never reads a null name.
        Preconditions.checkArgument(StringUtils.isNotBlank(taskName), "任务名不能为空");
        Preconditions.checkArgument(taskName.length() <= 255, "任务名称长度超过255");
        Preconditions.checkArgument(Objects.nonNull(addType), "添加手机号方式不能为空");
        // A value is legal only if TelAddType.get resolves it to a constant; for example, an
        // unknown code yields null and fails here.
        Preconditions.checkArgument(Objects.nonNull(TelAddType.get(addType)), "添加手机号方式不合法");
        Preconditions.checkArgument(Objects.nonNull(isDistinct), "是否去重不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(telAndRemarkDtos), "手机号不能为空");
        // addType is known non-null by now; for VIP_CHAT_ROOM only non-emptiness is required, and
        // entries are not checked one by one.
        if (!addType.equals(TelAddType.VIP_CHAT_ROOM.getValue())) {
            telAndRemarkDtos.forEach(TelAndRemarkDto::validate);
        }
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkUserNums), "成员不能为空");
        // An allocation mode is required only for enhanced tasks; normal tasks may leave allocType
        // null.
        if (taskType.equals(AddFriendsTaskType.ENHANCE_ADD.getValue())) {
            Preconditions.checkArgument(Objects.nonNull(allocType),"分配模式不能为空");
        }
    }

    /** 校验分配参数，不校验任务名 */
    public void validateForAlloc() {
        // Same rules as validate without the task name checks.
        Preconditions.checkArgument(Objects.nonNull(addType), "添加手机号方式不能为空");
        Preconditions.checkArgument(Objects.nonNull(TelAddType.get(addType)), "添加手机号方式不合法");
        Preconditions.checkArgument(Objects.nonNull(isDistinct), "是否去重不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(telAndRemarkDtos), "手机号不能为空");
        if (!addType.equals(TelAddType.VIP_CHAT_ROOM.getValue())) {
            telAndRemarkDtos.forEach(TelAndRemarkDto::validate);
        }
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkUserNums), "成员不能为空");
        if (taskType.equals(AddFriendsTaskType.ENHANCE_ADD.getValue())) {
            Preconditions.checkArgument(Objects.nonNull(allocType),"分配模式不能为空");
        }
    }
}
