/*
 * Typed tk.mybatis Example for OfficialAccountOperator: the constructor binds the entity class so
 * property names resolve to columns, createCriteriaInternal makes the base class build this file's
 * Criteria subclass, and createCriteria narrows the return type so callers chain andAppIdEqualTo,
 * andUserIdentityEqualTo and andUserIdIn without casting.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;

/**
 * 公众号运营人员的查询条件, 带类型的 andXxx 方法
 */
public class OfficialAccountOperatorCriteria extends Example {

    public OfficialAccountOperatorCriteria() {
        super(OfficialAccountOperator.class);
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

        public Criteria andAppIdEqualTo(String value) {
            andEqualTo("appId", value);
            return this;
        }

        public Criteria andUserIdentityEqualTo(Integer value) {
            andEqualTo("userIdentity", value);
            return this;
        }

        /**
         * Each and-method adds its condition to this Criteria and returns it, so conditions chain
         * and are joined with AND.
         */
        public Criteria andUserIdIn(List<Long> values) {
            andIn("userId", values);
            return this;
        }
    }
}
