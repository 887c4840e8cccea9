package cn.mirevo.wework.sdk.entity.external.contact;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * A member's remark of an external contact (externalcontact/remark); only the fields set are sent.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExternalContactRemark {

    @JsonProperty("userid")
    private String userId;
    @JsonProperty("external_userid")
    private String externalUserId;
    private String description;
}
