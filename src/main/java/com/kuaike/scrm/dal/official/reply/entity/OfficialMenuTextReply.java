package com.kuaike.scrm.dal.official.reply.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 菜单文字回复: the text a menu item made in WeChat's editor answers with on a click
 */
@Data
@Table(name = "official_menu_text_reply")
public class OfficialMenuTextReply {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private String menuItem;

    private String replyMessage;

    private Date createTime;
}
