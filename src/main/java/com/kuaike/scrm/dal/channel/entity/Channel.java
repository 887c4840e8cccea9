/*
 * Maps a channel row: the owning bizId, name, optional code, num and isDeleted; ChannelMapper
 * finds rows by id, num, code or business.
 */
package com.kuaike.scrm.dal.channel.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 客户来源渠道；系统渠道带 code
 */
@Data
@Table(name = "channel")
public class Channel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String name;

    /**
     * querySysChannelId matches this column without any bizId filter.
     */
    private String code;

    /** 渠道编号（对外） */
    private String num;

    private Integer isDeleted;
}
