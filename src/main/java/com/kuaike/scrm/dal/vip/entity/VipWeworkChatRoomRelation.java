package com.kuaike.scrm.dal.vip.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A member of a group chat and the remark shown for them.
 */
@Data
@Table(name = "vip_wework_chat_room_relation")
public class VipWeworkChatRoomRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String chatRoomId;
    private String memberId;
    private String remark;
    /** The member's own name in the group. */
    private String memberRemark;
    private Integer isDeleted;
}
