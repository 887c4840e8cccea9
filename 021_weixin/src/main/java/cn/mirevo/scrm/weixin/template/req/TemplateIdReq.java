/*
 * Request payload holding an app id, template id and keyword name list; Lombok generates
 * accessors, equals, hashCode and toString for serialization.
 */
package cn.mirevo.scrm.weixin.template.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 微信消息模板id请求
 */
@Data
public class TemplateIdReq implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable after recompiling.
     */
    private static final long serialVersionUID = -6506239687288502042L;

    /**
     * appid
     */
    private String appId;

    /**
     * 模板id
     */
    private String templateId;


    /**
     * 模板名关键词名称列表
     */
    private List<String> keywordNameList;
}
