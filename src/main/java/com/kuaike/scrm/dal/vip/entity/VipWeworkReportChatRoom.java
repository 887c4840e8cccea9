package com.kuaike.scrm.dal.vip.entity;

import java.util.Date;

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
    /** The hosted account that reported the group and the digit id of its corp. */
    private String weworkId;
    private String corpId;
    /** The members' digit ids, separated by ";". */
    private String memberList;
    private String nickname;
    private String displayName;
    private String notice;
    private String avatar;
    private String qrcode;
    /** When the group was built, as the device reports it. */
    private Date vCreateTime;
    
    public Date getvCreateTime() {
        return vCreateTime;
    }
    
    public void setvCreateTime(Date vCreateTime) {
        this.vCreateTime = vCreateTime;
    }
}
