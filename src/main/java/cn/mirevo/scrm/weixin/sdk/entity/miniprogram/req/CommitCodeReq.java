/*
 * Body for committing mini-program code: template id, ext config, version and description.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 上传代码
 */
@Data
public class CommitCodeReq {

    @JsonProperty("template_id")
    private String templateId;

    /**
     * A String, so the ext config goes out as one JSON-encoded string, not a nested object.
     */
    @JsonProperty("ext_json")
    private String extJson;

    @JsonProperty("user_version")
    private String userVersion;

    @JsonProperty("user_desc")
    private String userDesc;
}
