package cn.mirevo.scrm.weixin.sdk.entity.material.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.material.dto.NewsContent;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 获取永久素材: type 1 is a news (news holds its articles), 2 a video, 0 any other file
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

    private String attachment;

    private String video;
}
