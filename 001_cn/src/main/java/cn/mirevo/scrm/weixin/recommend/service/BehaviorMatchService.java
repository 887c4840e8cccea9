package cn.mirevo.scrm.weixin.recommend.service;

import com.kuaike.scrm.dal.activity.entity.BehaviorMatch;

import java.util.List;

/**
 * addBahaviorMatch also takes uuid and stat, which its Javadoc omits. matchType and stat are
 * primitive ints, so callers must always supply them, unlike the boxed id parameters.
 */
public interface BehaviorMatchService {

    /**
     * 添加行为匹配活动
     *
     * @param activityId
     * @param behaviorId
     * @param behaviorType
     * @param condition
     * @param graphId
     * @param instanceId
     * @param matchType
     */
    void addBahaviorMatch(Long activityId,
                          String uuid,
                          Long behaviorId,
                          Integer behaviorType,
                          String condition,
                          Long graphId,
                          Long instanceId,
                          int matchType,
                          int stat);

    /**
     * 获取行为匹配流程节点
     * @param instanceId
     * @return
     */
    List<BehaviorMatch> matchRecord(Long instanceId);
}
