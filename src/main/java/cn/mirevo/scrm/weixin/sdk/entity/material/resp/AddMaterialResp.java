/*
 * Answer to adding a permanent material: the new media_id and an url, beside the ErrorCode fields
 * it extends.
 */
package cn.mirevo.scrm.weixin.sdk.entity.material.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 新增永久素材的结果; url only for images
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AddMaterialResp extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("media_id")
    private String mediaId;

    /**
     * Stays null when the answer has no url.
     */
    private String url;
}
