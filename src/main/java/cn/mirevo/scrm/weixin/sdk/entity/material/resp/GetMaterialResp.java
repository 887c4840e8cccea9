package cn.mirevo.scrm.weixin.sdk.entity.material.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.material.dto.NewsContent;

import cn.mirevo.scrm.weixin.sdk.entity.material.dto.VideoMaterialDto;
import cn.mirevo.scrm.weixin.sdk.entity.media.Attachment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 获取永久素材: type 1 is a news (news holds its articles), 2 a video (video holds it and its
 * file), 3 any other file (attachment holds it)
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GetMaterialResp extends ErrorCode {

    private static final long serialVersionUID = 1L;

    private Integer type;

    private NewsContent news;

    private String title;

    private String description;

    @JsonProperty("down_url")
    private String downUrl;

    @JsonIgnore
    private Attachment attachment;

    @JsonIgnore
    private VideoMaterialDto video;
}
