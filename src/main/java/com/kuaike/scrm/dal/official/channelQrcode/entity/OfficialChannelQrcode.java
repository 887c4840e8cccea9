/*
 * One channel QR code of an official account, tied to a channel by channelId.
 * OfficialChannelQrcodeMapper treats isDel 0 as live and filters on bizId and appId.
 */
package com.kuaike.scrm.dal.official.channelQrcode.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号渠道二维码
 */
@Data
@Table(name = "official_channel_qrcode")
public class OfficialChannelQrcode {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private Long channelId;

    private String qrcodeName;

    private String markId;

    private String url;

    private String tagIds;

    /**
     * 0 marks a live code; the mapper's lookups, except getByAppIdAndChannelId, skip any other
     * value.
     */
    private Integer isDel;

    private Long creatorId;

    private Long updatorId;

    private Date createTime;

    private Date updateTime;
}
