/*
 * Carries the personal-information collector's contact details, retention period, supplementary
 * file, notice method and storage region as a plain data holder; Jackson maps each field to the
 * snake_case key named in its annotation.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; storeRegion is a boxed Integer, so an
 * absent value stays null rather than zero.
 */
@Data
public class PrivacyOwnerSettingDto {
    /**
     * 个人信息收集者信息—联系电话
     */
    @JsonProperty("contact_phone")
    private String contactPhone;
    /**
     * 个人信息收集者信息—联系邮箱
     */
    @JsonProperty("contact_email")
    private String contactEmail;
    /**
     * 个人信息收集者信息—联系qq
     */
    @JsonProperty("contact_qq")
    private String contactQq;
    /**
     * 个人信息收集者信息—联系微信号
     */
    @JsonProperty("contact_weixin")
    private String contactWeixin;
    /**
     * 个人信息收集者信息—信息保存期限
     */
    @JsonProperty("store_expire_timestamp")
    private String storeExpireTimestamp;

    /**
     * 补充资料
     */
    @JsonProperty("ext_file_media_id")
    private String extFileMediaId;

    /**
     * 通知方式
     */
    @JsonProperty("notice_method")
    private String noticeMethod;

    /**
     * 数据存储地区
     */
    @JsonProperty("store_region")
    private Integer storeRegion;
}
