/*
 * Keeps the behavior id set attached to an activity graph: added or replaced from an
 * ActivityGraph, removed by graph id and org id.
 */
package cn.mirevo.scrm.weixin.recommend.service;

import com.kuaike.scrm.dal.activity.entity.ActivityGraph;

import java.util.Set;

public interface GraphBehaviorService {



    void addBehaviors(ActivityGraph define, Set<Integer> behaviors);

    void updateBehaviors(ActivityGraph define, Set<Integer> behaviors);

    void delBehaviors(Long defineId, Long orgId);
}
