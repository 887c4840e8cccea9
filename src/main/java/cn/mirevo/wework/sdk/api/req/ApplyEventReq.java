package cn.mirevo.wework.sdk.api.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Body of oa/applyevent: who starts which template, the approvers, who is notified and the form.
 */
@Data
public class ApplyEventReq {

    @JsonProperty("creator_userid")
    private String creatorUserId;

    @JsonProperty("template_id")
    private String templateId;

    @JsonProperty("use_template_approver")
    private Integer useTemplateApprover;

    @JsonProperty("approver")
    private List<NodeApprover> nodeApprover;

    private List<String> notifyer;

    @JsonProperty("notify_type")
    private Integer notifyType;

    @JsonProperty("apply_data")
    private ApplyData applyData;
}
