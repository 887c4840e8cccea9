/*
 * Answer to adding a permanent news material; Jackson fills mediaId from media_id and the rest
 * from ErrorCode.
 */
package cn.mirevo.scrm.weixin.sdk.entity.material.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 新增永久图文素材的结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AddNewsResp extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("media_id")
    private String mediaId;
}
