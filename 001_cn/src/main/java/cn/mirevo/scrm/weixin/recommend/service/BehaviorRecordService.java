/*
 * Stores user behaviors and reads back behavior records for a set of activities.
 */
package cn.mirevo.scrm.weixin.recommend.service;

import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;

import com.kuaike.scrm.dal.activity.entity.BehaviorRecord;

import java.util.Collection;
import java.util.Map;

public interface BehaviorRecordService {

    void addBehavior(Behavior behavior);


    /**
     * Each activity id maps to a single record, so at most one record per activity is returned.
     */
    Map<Long, BehaviorRecord> queryRecordMap(Collection<Long> activityIds);
}
