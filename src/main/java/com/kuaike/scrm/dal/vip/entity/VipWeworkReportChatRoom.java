package com.kuaike.scrm.dal.vip.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A group chat a hosted account is in, as its device reports it.
 */
@Data
@Table(name = "vip_wework_report_chat_room")
public class VipWeworkReportChatRoom {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String chatRoomId;
    private String name;
    private String owner;
    private Integer isDeleted;
}
