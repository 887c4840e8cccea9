/*
 * Builds tk.mybatis Example conditions for OfficialMenu. createCriteria returns the subclass
 * Criteria, so calls such as andAppIdEqualTo(...).andIsDeleteEqualTo(...) chain, and each call
 * adds an equality on the named entity property, joined with and.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Map;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;

/**
 * 公众号菜单的查询条件, 带类型的 andXxx 方法
 */
public class OfficialMenuCriteria extends Example {

    public OfficialMenuCriteria() {
        super(OfficialMenu.class);
    }

    @Override
    public Criteria createCriteria() {
        return (Criteria) super.createCriteria();
    }

    @Override
    protected Criteria createCriteriaInternal() {
        // Overriding this hook makes the base class create this Criteria type, and the cast in
        // createCriteria relies on it.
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

        public Criteria andIsDeleteEqualTo(Integer value) {
            andEqualTo("isDelete", value);
            return this;
        }
    }
}
