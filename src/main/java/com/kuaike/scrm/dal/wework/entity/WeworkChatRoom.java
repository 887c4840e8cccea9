package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * A WeChat Work customer group as the WeChat Work API reports it, with the device digit id matched to it.
 */
@Data
@Table(name = "wework_chat_room")
public class WeworkChatRoom {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String corpId;
    private String weworkRoomId;
    private String name;
    private String notice;
    private Date buildRoomTime;
    private String weworkDigitId;
}
