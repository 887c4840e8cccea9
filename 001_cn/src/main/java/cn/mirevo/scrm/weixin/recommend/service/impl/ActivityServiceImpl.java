/*
 * Stores marketing activities as JSON graphs and mirrors every insert and update into a backup
 * table through from(). A behavior matches an activity when the conditions on the edges leaving
 * the graph's nearest node match that behavior. Two scheduled tasks take finished or expired
 * activities out of the live table and set the matching status on their backup rows, holding a
 * distributed lock on each activity id while they do so. hasInstance reads both tables per graph,
 * and getGraphSvg renders a stored graph using the operation and behavior configuration tables.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.common.component.DistributedLock;
import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Edge;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActivityStatus;
import cn.mirevo.scrm.weixin.recommend.common.utils.GraphSvgsUtils;
import cn.mirevo.scrm.weixin.recommend.common.utils.MatchUtils;
import cn.mirevo.scrm.weixin.recommend.dto.GraphInstanceInfo;
import cn.mirevo.scrm.weixin.recommend.service.ActivityService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.scrm.dal.activity.entity.Activity;
import com.kuaike.scrm.dal.activity.entity.ActivityBack;
import com.kuaike.scrm.dal.activity.entity.BehaviorConf;
import com.kuaike.scrm.dal.activity.entity.OpConf;
import com.kuaike.scrm.dal.activity.mapper.ActivityBackMapper;
import com.kuaike.scrm.dal.activity.mapper.ActivityMapper;
import com.kuaike.scrm.dal.activity.mapper.BehaviorConfMapper;
import com.kuaike.scrm.dal.activity.mapper.OpConfMapper;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 营销活动服务类
 */
@Service
public class ActivityServiceImpl implements ActivityService {
    private static final Logger log = LoggerFactory.getLogger(ActivityServiceImpl.class);

    @Autowired
    private ActivityMapper activityMapper;

    @Autowired
    private ActivityBackMapper activityBackMapper;

    @Autowired
    private BehaviorConfMapper behaviorConfMapper;

    @Autowired
    private OpConfMapper opConfMapper;

    /**
     * Lock keys are activity ids turned into strings; both scheduled tasks lock the same ids they
     * delete.
     */
    @Autowired
    DistributedLock distributedLock;

    @Override
    public List<Activity> matchBehavior(Behavior behavior) {
        List<Activity> activityList = activityMapper.queryList(behavior.getBizId(), behavior.getConfId());
        List<Activity> result = Lists.newArrayList();
        int priority = -1;
        final Date now = new Date();
        // 过滤需要被处理的服务
        for (Activity activity : activityList) {
            // True when there is no expire time or the expire time is now or later; an expired
            // activity is still parsed and matched but then dropped.
            boolean flag = (activity.getExpireTime() == null || !activity.getExpireTime().before(now));
            Graph graph = JSONObject.parseObject(activity.getActContent(), Graph.class);
            // Conditions from all edges leaving the nearest node are pooled into one list and
            // checked together, with the graph context, by MatchUtils.
            List<Edge> edges = graph.filterEdges(graph.getNearestNodeId());
            List<Condition> conditions = Lists.newArrayList();
            edges.forEach(edge -> conditions.addAll(edge.getConditions()));
            if (!MatchUtils.match(graph.getContext(), conditions, behavior)) {
                flag = false;
            }
            if (flag) {
                if (activity.getPriority() > priority) {
                    priority = activity.getPriority();
                }
                result.add(activity);
            }
        }

        //过滤最大优先级活动
        final int finalPriority = priority;
        return result.stream()
                .filter(activity -> activity.getPriority() == finalPriority)
                .collect(Collectors.toList());
    }

    @Override
    public List<GraphInstanceInfo> hasInstance(Collection<Long> graphIds, String objectId) {
        if (CollectionUtils.isEmpty(graphIds) || StringUtils.isBlank(objectId)) {
            return Lists.newArrayList();
        }

        Map<Long, List<ActivityBack>> activityBackMap = activityBackMapper.queryList(graphIds, objectId)
                .stream().collect(Collectors.groupingBy(ActivityBack::getGraphId));
        Map<Long, List<Activity>> activityMap = activityMapper.queryByGraphAndObject(graphIds, objectId)
                .stream().collect(Collectors.groupingBy(Activity::getGraphId));

        List<GraphInstanceInfo> result = Lists.newArrayList();
        for (Long id : graphIds) {
            GraphInstanceInfo instanceInfo = new GraphInstanceInfo();
            instanceInfo.setGraphId(id);
            // Having an instance depends only on backup rows. Whether one is active is checked
            // only then, counting live rows in PROCESSING status; a graph with live rows but no
            // backup row reports false for both.
            if (CollectionUtils.isNotEmpty(activityBackMap.get(id))) {
                instanceInfo.setHavingInstance(true);
                long activeCount = activityMap.getOrDefault(id,Lists.newArrayList())
                        .stream().filter(a -> a.getActStatus().intValue() == ActivityStatus.PROCESSING.getStatus()).count();
                instanceInfo.setHavingActiveInstance(activeCount > 0);
            } else {
                instanceInfo.setHavingInstance(false);
                instanceInfo.setHavingActiveInstance(false);
            }
            result.add(instanceInfo);
        }

        return result;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public long addActivity(Activity activity) {
        activityMapper.insertSelective(activity);
        ActivityBack activityBack = from(activity);
        activityBackMapper.insertSelective(activityBack);
        return activity.getId();
    }

    @Override
    public Activity getActivity(Long activityId) {
        return activityMapper.selectByPrimaryKey(activityId);
    }

    @Override
    public boolean matchActivity(Activity activity, Behavior behavior) {
        boolean result = false;
        if (activity != null) {
            Graph graph = JSONObject.parseObject(activity.getActContent(), Graph.class);
            List<Edge> edges = graph.filterEdges(graph.getNearestNodeId());
            List<Condition> conditions = Lists.newArrayList();
            edges.forEach(edge -> conditions.addAll(edge.getConditions()));
            result = MatchUtils.match(graph.getContext(), conditions, behavior);
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateActivity(Activity activity) {
        activityMapper.updateByPrimaryKey(activity);
        Long backId = activityBackMapper.queryBackId(activity.getId());
        if (backId != null) {
            ActivityBack activityBack = from(activity);
            activityBack.setId(backId);
            activityBackMapper.updateByPrimaryKey(activityBack);
        } else {
            log.warn("query activity_back is null, activityId: {}",activity.getId());
        }
    }

    @Override
    public List<Activity> queryListWithTimeoutbehavior() {
        List<Activity> activityList = activityMapper.queryTimeOutList(new Date());
        List<Activity> result = Lists.newArrayList();
        final Date now = new Date();
        for (Activity activity : activityList) {
            // 过滤需要被处理的服务
            if (activity.getExpireTime() != null && activity.getExpireTime().before(now)) {
                continue;
            }
            result.add(activity);
        }
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @org.springframework.scheduling.annotation.Scheduled(fixedDelayString = "${recommend.timer.interval:60000}")
    public void backupActivity() {
        log.info("finished activity clean task start");
        List<Long> delIds = activityMapper.queryFinishedActivities();
        if (CollectionUtils.isNotEmpty(delIds)) {
            log.info("clean finished activity with ids={}", delIds);
            List<String> lockKeys = delIds.stream().map(Object::toString).collect(Collectors.toList());
            try {
                distributedLock.multiLock(lockKeys);
                activityMapper.batchDel(delIds);
                activityBackMapper.batchUpdateStatus(delIds, ActivityStatus.FINISHED.getStatus());
            } catch (InterruptedException e) {
                log.error("log failed",e);
                Thread.currentThread().interrupt();
            } finally {
                distributedLock.unlockMultiLock(lockKeys);
            }
        }
        log.info("finished activity clean task end");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @org.springframework.scheduling.annotation.Scheduled(fixedDelayString = "${recommend.timer.interval:60000}")
    public void activitiesExpired() {
        log.info("activitiesExpired task start");
        List<Long> ids = activityMapper.queryExpiredActivities(new Date());
        if (CollectionUtils.isNotEmpty(ids)) {
            log.info("clean expired activity with ids={}", ids);
            List<String> lockKeys = ids.stream().map(Object::toString).collect(Collectors.toList());
            try {
                distributedLock.multiLock(lockKeys);
                activityMapper.batchDel(ids);
                activityBackMapper.batchUpdateStatus(ids, ActivityStatus.EXPIRED.getStatus());
            } catch (InterruptedException e) {
                log.error("lock failed", e);
                Thread.currentThread().interrupt();
            } finally {
                distributedLock.unlockMultiLock(lockKeys);
            }

        }
        log.info("activitiesExpired task end");
    }

    @Override
    public String getGraphSvg(Long id) {
        Preconditions.checkArgument(id != null, "id is null!");
        Activity activity = activityMapper.selectByPrimaryKey(id);
        if (activity == null) {
            return "";
        }

        Graph g = JSONObject.parseObject(activity.getActContent(), Graph.class);
        // 查询默认数据
        Map<Integer, OpConf> opConfMap = opConfMapper.selectAll().stream()
                .collect(Collectors.toMap(OpConf::getId, Function.identity()));
        Map<Integer, BehaviorConf> bConfMap = behaviorConfMapper.selectAll().stream()
                .collect(Collectors.toMap(BehaviorConf::getId, Function.identity()));

        return GraphSvgsUtils.getGraphSvg(g, opConfMap, bConfMap);
    }

    /**
     * Copies the activity's fields but leaves the backup row's own id unset: an insert leaves it
     * to the mapper, and updateActivity sets it from queryBackId.
     */
    private ActivityBack from(Activity activity) {
        ActivityBack back = new ActivityBack();

        back.setActivityId(activity.getId());
        back.setActContent(activity.getActContent());
        back.setActStatus(activity.getActStatus());
        back.setBizId(activity.getBizId());
        back.setCorpId(activity.getCorpId());
        back.setObjectId(activity.getObjectId());
        back.setCreateTime(activity.getCreateTime());
        back.setExpireTime(activity.getExpireTime());
        back.setGraphId(activity.getGraphId());
        back.setPriority(activity.getPriority());
        back.setTimeOut(activity.getTimeOut());
        back.setTimeTrigger(activity.getTimeTrigger());
        back.setTriggerBehaviors(activity.getTriggerBehaviors());
        back.setUpdateTime(activity.getUpdateTime());

        return back;
    }

}
