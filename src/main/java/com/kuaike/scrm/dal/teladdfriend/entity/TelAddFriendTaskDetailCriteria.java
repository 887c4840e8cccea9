/*
 * Gives typed Example conditions over tel_add_friend_task_detail. Overriding
 * createCriteriaInternal makes each criteria built here the nested Criteria, so callers can chain
 * corp, tel, business and num filters, which are ANDed in call order.
 */
package com.kuaike.scrm.dal.teladdfriend.entity;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;

/**
 * An Example of TelAddFriendTaskDetail with the typed conditions the services use.
 */
public class TelAddFriendTaskDetailCriteria extends Example {

    public TelAddFriendTaskDetailCriteria() {
        super(TelAddFriendTaskDetail.class);
    }

    @Override
    public Criteria createCriteria() {
        // The cast depends on createCriteriaInternal returning the nested Criteria.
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
         * Each and* method adds one condition on the named entity property and returns this for
         * chaining.
         */
        public Criteria andCorpIdEqualTo(String value) {
            andEqualTo("corpId", value);
            return this;
        }

        public Criteria andTelEqualTo(String value) {
            andEqualTo("tel", value);
            return this;
        }

        public Criteria andBizIdEqualTo(Long value) {
            andEqualTo("bizId", value);
            return this;
        }

        public Criteria andNumIn(List<String> value) {
            andIn("num", value);
            return this;
        }
    }
}
