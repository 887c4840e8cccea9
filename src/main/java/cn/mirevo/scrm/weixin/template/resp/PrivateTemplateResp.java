/*
 * Response view of one template with camelCase fields and no JSON key annotations, unlike
 * PrivateTemplate, so its fields serialize under their Java names.
 */
package cn.mirevo.scrm.weixin.template.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * A template of the account's template library.
 */
@Data
public class PrivateTemplateResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String templateId;

    private String title;

    private String content;

    private String primaryIndustry;

    private String deputyIndustry;

    private String example;
}
