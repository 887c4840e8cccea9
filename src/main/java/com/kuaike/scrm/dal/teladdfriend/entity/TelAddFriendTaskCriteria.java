/*
 * Gives typed Example conditions over tel_add_friend_task. Overriding createCriteriaInternal makes
 * every criteria this Example builds the nested Criteria, so createCriteria can return it with
 * andNumIn chained onto the inherited conditions.
 */
package com.kuaike.scrm.dal.teladdfriend.entity;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.entity.Example;

/**
 * An Example of TelAddFriendTask with the typed conditions the services use.
 */
public class TelAddFriendTaskCriteria extends Example {

    public TelAddFriendTaskCriteria() {
        super(TelAddFriendTask.class);
    }

    @Override
    public Criteria createCriteria() {
        // The cast holds only because createCriteriaInternal below builds the nested Criteria.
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

        public Criteria andNumIn(List<String> value) {
            andIn("num", value);
            return this;
        }
    }
}
