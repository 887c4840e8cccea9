/*
 * Filter for official account tag queries, filled by chaining: instance() makes an empty param and
 * each setter stores its value and returns the same object, e.g.
 * TagQueryParam.instance().bizId(1L).query("vip") leaves tagNames and pageDto null.
 */
package com.kuaike.scrm.dal.official.base.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Collection;

import lombok.Getter;
import lombok.ToString;

/**
 * 公众号标签查询条件, 链式设置
 */
@Getter
@ToString
public class TagQueryParam {

    private Long bizId;

    private Collection<String> tagNames;

    /**
     * 按标签名模糊查询
     */
    private String query;

    private PageDto pageDto;

    public static TagQueryParam instance() {
        return new TagQueryParam();
    }

    /**
     * Each setter mutates and returns this, so a param reused across queries keeps its earlier
     * values.
     */
    public TagQueryParam bizId(Long bizId) {
        this.bizId = bizId;
        return this;
    }

    public TagQueryParam tagNames(Collection<String> tagNames) {
        this.tagNames = tagNames;
        return this;
    }

    public TagQueryParam query(String query) {
        this.query = query;
        return this;
    }

    public TagQueryParam pageDto(PageDto pageDto) {
        this.pageDto = pageDto;
        return this;
    }
}
