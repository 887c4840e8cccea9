/*
 * A certificate image, referenced by media_id and by pay_media_id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.shop.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 证件图片
 */
@Data
public class PicFile {

    @JsonProperty("media_id")
    private String mediaId;

    @JsonProperty("pay_media_id")
    private String payMediaId;
}
