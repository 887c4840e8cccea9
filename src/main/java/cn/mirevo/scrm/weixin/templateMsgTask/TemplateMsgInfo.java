/*
 * Holds a task's template id, link and keyword values, with a validate check.
 */
package cn.mirevo.scrm.weixin.templateMsgTask;

import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateParam;

import com.google.common.base.Preconditions;

import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 模板消息内容: the template, the link and the values of its keywords
 */
@Data
public class TemplateMsgInfo {

    private String templateId;

    private String url;

    private Map<String, TemplateParam> data;

    /**
     * Throws IllegalArgumentException through Preconditions when templateId is blank or data is
     * null or empty; url is never checked and may stay null.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(templateId), "模板为空");
        Preconditions.checkArgument(data != null && !data.isEmpty(), "模板内容为空");
    }
}
