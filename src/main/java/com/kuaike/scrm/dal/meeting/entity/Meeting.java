/*
 * Entity for meeting within a business and corp, with num, title, an integer type and its meeting
 * url; Lombok generates the accessors.
 */
package com.kuaike.scrm.dal.meeting.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 直播
 */
@Data
@Table(name = "meeting")
public class Meeting {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String num;

    private String title;

    private Integer type;

    private String meetingUrl;
}
