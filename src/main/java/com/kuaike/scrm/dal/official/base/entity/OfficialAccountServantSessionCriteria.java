/*
 * Typed tk.mybatis Example for OfficialAccountServantSession, built like the operator criteria:
 * the constructor binds the entity class, createCriteriaInternal makes the base class create this
 * Criteria subclass, and createCriteria returns it already cast so callers chain andIdIn.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;

/**
 * 客服会话的查询条件, 带类型的 andXxx 方法
 */
public class OfficialAccountServantSessionCriteria extends Example {

    public OfficialAccountServantSessionCriteria() {
        super(OfficialAccountServantSession.class);
    }

    @Override
    public Criteria createCriteria() {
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

        /**
         * Matches sessions whose id is in values; the condition is ANDed with any others on the
         * same Criteria.
         */
        public Criteria andIdIn(List<Long> values) {
            andIn("id", values);
            return this;
        }
    }
}
