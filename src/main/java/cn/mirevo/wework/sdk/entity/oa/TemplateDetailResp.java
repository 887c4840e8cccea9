/*
 * Maps the answer of the template detail call. It has an ErrorCode header, the template's names
 * per language, and template_content, whose controls each wrap one Property. The nested static
 * types mirror the JSON nesting level by level. Every level ignores unknown keys, so extra fields
 * from the server do not break parsing.
 */
package cn.mirevo.wework.sdk.entity.oa;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Answer of oa/gettemplatedetail: the template's names and its form controls.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateDetailResp extends ErrorCode {

    private static final long serialVersionUID = 1L;

    /**
     * Each entry pairs a name with its lang.
     */
    @JsonProperty("template_names")
    private List<Text> templateNames;

    @JsonProperty("template_content")
    private TemplateContent templateContent;

    /**
     * Shared by the template names and the control titles.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Text implements Serializable {
        private static final long serialVersionUID = 1L;
        private String text;
        private String lang;
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TemplateContent implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<Control> controls;
    }

    /**
     * Keeps only property; any other key of a control is dropped by ignoreUnknown.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Control implements Serializable {
        private static final long serialVersionUID = 1L;
        private Property property;
    }

    /** A control's kind (Text, Number, Money ...), id, title and whether it must be filled. */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Property implements Serializable {
        private static final long serialVersionUID = 1L;
        private String control;
        private String id;
        private List<Text> title;
        /**
         * A boxed Integer, so it is null when the server leaves require out.
         */
        private Integer require;
    }
}
