/*
 * One scan of a channel code, linked by officialChannelQrcodeId and by the scanner's openId.
 * OfficialChannelQrcodeStatMapper counts these rows per code, optionally filtered on isSubscribe.
 */
package com.kuaike.scrm.dal.official.channelQrcode.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 渠道二维码扫码记录
 */
@Data
@Table(name = "official_channel_qrcode_stat")
public class OfficialChannelQrcodeStat {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String openId;

    private Long officialChannelQrcodeId;

    private Long channelId;

    private Integer isSubscribe;

    private Date createTime;
}
