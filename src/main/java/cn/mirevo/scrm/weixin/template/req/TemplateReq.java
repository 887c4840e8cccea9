/*
 * Carries the appId, a title and a PageDto for paging through the list of synced templates.
 */
package cn.mirevo.scrm.weixin.template.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 已同步模板列表查询
 */
@Data
public class TemplateReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 公众号appId
     */
    private String appId;

    /**
     * 模板标题
     */
    private String title;

    private PageDto pageDto;
}
