/*
 * Maps vip_tool_del_friend_task. Its id is the task_id that the detail rows carry and that the
 * detail mapper groups and filters by, with one detail row per friend to delete.
 */
package com.kuaike.scrm.dal.vip.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * A task deleting friends of hosted accounts (robotWeworkIds: the accounts, comma separated).
 */
@Data
@Table(name = "vip_tool_del_friend_task")
public class VipToolDelFriendTask {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String num;
    private Long bizId;
    private String robotWeworkIds;
    private Integer isCanceled;
    private Long createBy;
    private Date createTime;
    private Long updateBy;
    private Date updateTime;
}
