/*
 * Request body that names the approval template to fetch.
 */
package cn.mirevo.wework.sdk.api.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Body of oa/gettemplatedetail.
 */
@Data
public class OaTemplateDetailReq {

    /**
     * Serialized as template_id.
     */
    @JsonProperty("template_id")
    private String templateId;
}
