/*
 * Maps one row of tel_add_friend_task_detail, the per-number work item that the detail mapper's
 * queries select and update by status.
 */
package com.kuaike.scrm.dal.teladdfriend.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.Data;

/**
 * One phone number of an add-friend task, given to one member's hosted account.
 */
@Data
@Table(name = "tel_add_friend_task_detail")
public class TelAddFriendTaskDetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String num;
    private Long bizId;
    private String corpId;
    /**
     * Matches TelAddFriendTask.num; the list queries join on it.
     */
    private String taskNum;
    private Integer taskType;
    private Integer addType;
    private String tel;
    private String friendRemark;
    private String weworkUserNum;
    private String weworkUserName;
    private String userDigitId;
    /**
     * 0 means waiting to be applied for; the task list counts 1 to 4 as applied and 2 as added.
     */
    private Integer status;
    private String remark;
    private String requestId;
    private Date applyTime;
    /**
     * A null value counts as never expiring in the mobile-task queries.
     */
    private Date expireTime;
    private Integer isSync;
    private String weworkRoomId;
    private String roomDigitId;
    private String memberId;
    private String memberDigitId;
    /**
     * Written together with addTime when updateStatusById records the outcome.
     */
    private String contactId;
    private Date addTime;
    private Long createBy;
    private Date createTime;
    private Long updateBy;
    private Date updateTime;
    /** The member's WeChat Work user id, as the status queries join it. */
    @Transient
    private String weworkUserId;
}
