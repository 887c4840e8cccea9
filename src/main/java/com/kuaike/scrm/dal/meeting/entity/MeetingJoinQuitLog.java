/*
 * Entity for meeting_join_quit_log, one join and quit of a viewer in a meeting room: bjy number,
 * name, avatar and mobile, contact and staff num, join and quit times, duration and channel id.
 */
package com.kuaike.scrm.dal.meeting.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 直播观众进出记录
 */
@Data
@Table(name = "meeting_join_quit_log")
public class MeetingJoinQuitLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long meetingId;

    private String roomId;

    private String contactId;

    private String weworkUserNum;

    private String bjyNumber;

    private String bjyName;

    private String bjyAvatar;

    private String bjyMobile;

    private Date joinTime;

    private Date quitTime;

    private Integer duration;

    private Long channelId;
}
