/*
 * Pairs a template-library template number with a list of keyword names; Jackson reads and writes
 * them under snake_case keys.
 */
package cn.mirevo.scrm.weixin.sdk.entity.template;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AddTemplate implements Serializable {
    private static final long serialVersionUID = 7303259738264043345L;
    
    /**
     * 模板库中模板的编号
     */
    @JsonProperty("template_id_short")
    private String templateIdShort;

    /**
     * 关键词名称列表
     */
    @JsonProperty("keyword_name_list")
    private List<String> keywordNameList;


    /**
     * Being the only declared constructor, it means both values are supplied at creation; the list
     * reference is stored as given, not copied.
     */
    public AddTemplate(String templateIdShort, List<String> keywordNameList){
        this.templateIdShort = templateIdShort;
        this.keywordNameList = keywordNameList;
    }

}
