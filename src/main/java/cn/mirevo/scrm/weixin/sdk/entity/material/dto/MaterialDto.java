package cn.mirevo.scrm.weixin.sdk.entity.material.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * One item of an account's permanent material list (batchget_material): a news has its articles
 * in content, any other material its file name and url.
 */
@Data
public class MaterialDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("media_id")
    private String mediaId;

    private String name;

    private String url;

    private NewsContent content;

    @JsonProperty("update_time")
    private Long updateTime;
}
