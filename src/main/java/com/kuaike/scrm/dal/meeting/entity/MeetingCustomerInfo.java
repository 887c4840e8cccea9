/*
 * Entity for meeting_customer_info, one viewer's summary for a meeting and room: identity fields
 * (appId, openId, unionId, contactId, customerStr, name, avatar), bjyNumber and bjyMobile,
 * attendance figures (totalDuration, maxDuration, joinCount, sendMsgCount, arrival and quit times)
 * and the channel id and name. MeetingCustomerInfoMapper inserts and updates these rows one by
 * one.
 */
package com.kuaike.scrm.dal.meeting.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 直播观众汇总（每个百家云编号一行）
 */
@Data
@Table(name = "meeting_customer_info")
public class MeetingCustomerInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private Long bizId;

    private String roomId;

    private Long meetingId;

    private String customerStr;

    private String appId;

    private String openId;

    private String contactId;

    private String unionId;

    private String name;

    private String avatar;

    private String bjyNumber;

    private String bjyMobile;

    private String infoId;

    private Integer totalDuration;

    private Integer maxDuration;

    private Date arrivalTime;

    private Date quitTime;

    private Integer joinCount;

    private Integer sendMsgCount;

    private Long channelId;

    private String channelName;

    private Date createTime;

    private Date updateTime;
}
