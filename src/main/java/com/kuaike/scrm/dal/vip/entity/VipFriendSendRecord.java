/*
 * Maps vip_friend_send_record, one hosted account's attempt to add a mobile number as a friend,
 * linked to its task and task detail by num.
 */
package com.kuaike.scrm.dal.vip.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * One attempt of a hosted account to add a phone number as a friend.
 */
@Data
@Table(name = "vip_friend_send_record")
public class VipFriendSendRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String num;
    private Long bizId;
    private String corpId;
    private String taskNum;
    private String taskDetailNum;
    /**
     * Together with bizId, this is the key the result updates match on.
     */
    private String requestId;
    private String weworkUserNum;
    private String weworkRoomId;
    private String memberId;
    private String userDigitId;
    private String roomDigitId;
    private String memberDigitId;
    private String mobile;
    private Integer flowStatus;
    private String recordMsg;
    private Date sendTime;
    /**
     * Set by both the fail and the expire updates, so it alone does not tell them apart; recordMsg
     * carries the message.
     */
    private Date failTime;
    private Date successTime;
    /**
     * Only rows with 0 are returned by selectByMobile.
     */
    private Integer isDeleted;
    private Long createBy;
    private Date createTime;
    private Long updateBy;
    private Date updateTime;
}
