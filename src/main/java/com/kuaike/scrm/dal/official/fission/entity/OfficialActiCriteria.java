/*
 * Builds tk.mybatis Example conditions for official_acti with typed shortcuts: createCriteria
 * returns the nested Criteria subclass, so callers can chain andIsDelEqualTo and andTemplateIn
 * without casting.
 */
package com.kuaike.scrm.dal.official.fission.entity;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;

/**
 * 裂变活动的查询条件, 带类型的 andXxx 方法
 */
public class OfficialActiCriteria extends Example {

    public OfficialActiCriteria() {
        super(OfficialActi.class);
    }

    @Override
    public Criteria createCriteria() {
        // The cast holds because createCriteriaInternal below builds this subclass.
        return (Criteria) super.createCriteria();
    }

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria(propertyMap, exists, notNull);
    }

    public static class Criteria extends Example.Criteria {

        protected Criteria(Map<String, EntityColumn> propertyMap, boolean exists, boolean notNull) {
            super(propertyMap, exists, notNull);
        }

        public Criteria andIsDelEqualTo(Integer value) {
            // Takes property names, not column names; they are resolved through the propertyMap
            // built from OfficialActi.
            andEqualTo("isDel", value);
            return this;
        }

        public Criteria andTemplateIn(List<String> values) {
            andIn("template", values);
            return this;
        }
    }
}
