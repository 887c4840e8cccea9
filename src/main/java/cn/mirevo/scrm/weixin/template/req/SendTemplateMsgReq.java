package cn.mirevo.scrm.weixin.template.req;

import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateMsg;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A template message with the account that sends it and the business it is recorded under. The
 * two added fields stay out of the JSON sent to weixin.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SendTemplateMsgReq extends TemplateMsg {

    private static final long serialVersionUID = 1L;

    /**
     * 公众号appId
     */
    @JsonIgnore
    private String appId;

    @JsonIgnore
    private Long bizId;
}
