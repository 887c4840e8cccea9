package com.kuaike.scrm.dal.teladdfriend.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.Data;

/**
 * A task adding phone numbers as friends (taskType 1: by the hosted accounts).
 */
@Data
@Table(name = "tel_add_friend_task")
public class TelAddFriendTask {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String num;
    private Long bizId;
    private String corpId;
    private String taskName;
    private Integer addType;
    private Integer taskType;
    private String tagIds;
    private Integer isDistinct;
    private Integer importCount;
    private Date deadline;
    private Date expireTime;
    private String fileUrl;
    private String paramJson;
    private String channelNums;
    private String friendRemark;
    private String welcomeJson;
    private Integer isVisible;
    private Long createBy;
    private Date createTime;
    private Long updateBy;
    private Date updateTime;
    /** The creator's name, the "applied,added" counts and the members' names, as the list query joins them. */
    @Transient
    private String createName;
    @Transient
    private String countStr;
    @Transient
    private String weworkUserNames;
}
