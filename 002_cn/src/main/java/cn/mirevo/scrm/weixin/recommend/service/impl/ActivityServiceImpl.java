/*
 * Matches incoming behaviors against stored activity graphs and keeps each activity mirrored in a
 * backup record. Each activity's content is JSON parsed into a Graph, and the edges that
 * filterEdges returns for the graph's nearest node supply the conditions checked against a
 * behavior. Adds and updates write the activity table and the backup table in one transaction,
 * with the backup built by copying fields from the activity. The two cleanup methods lock activity
 * ids through the distributed lock, delete those activities and record a final status on their
 * backup rows.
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

    @Autowired
    DistributedLock distributedLock;

    /**
     * Keeps only matching, unexpired activities that share the highest priority among the matches.
     * For example, matches with priorities 1, 3 and 3 return the two priority-3 activities; with
     * no match, priority stays at -1 and the result is empty.
     */
    @Override
    public List<Activity> matchBehavior(Behavior behavior) {
        List<Activity> activityList = activityMapper.queryList(behavior.getBizId(), behavior.getConfId());
        List<Activity> result = Lists.newArrayList();
        int priority = -1;
        Date now = new Date();
        for (Activity activity : activityList) {
            boolean flag = true;
            // 过期了
            if (activity.getExpireTime() != null && activity.getExpireTime().before(now)) {
                // An expired activity is still parsed and matched below, but it cannot be added to
                // the result.
                flag = false;
            }
            Graph graph = JSONObject.parseObject(activity.getActContent(), Graph.class);
            // Conditions from every edge returned for the nearest node are pooled into one list
            // and checked in a single MatchUtils call together with the graph context.
            List<Edge> edges = graph.filterEdges(graph.getNearestNodeId());
            List<Condition> conditions = Lists.newArrayList();
            edges.forEach(edge -> {conditions.addAll(edge.getConditions());});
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
        // Copied into an effectively final local so the lambda below can read it.
        int finalPriority = priority;
        return result.stream().filter(activity -> activity.getPriority() == finalPriority).collect(Collectors.toList());
    }

    /**
     * Returns one entry per requested graph id, in input order, so duplicate ids give duplicate
     * entries; empty ids or a blank object id give an empty list. A graph has an active instance
     * only if it also has a backup row and at least one live activity row in PROCESSING status.
     */
    @Override
    public List<GraphInstanceInfo> hasInstance(Collection<Long> graphIds, String objectId) {
        if (CollectionUtils.isEmpty(graphIds) || StringUtils.isBlank(objectId)) {
            return Lists.newArrayList();
        }
        // Grouping both query results by graph id lets the loop look up each graph without further
        // queries.
        Map<Long, List<ActivityBack>> activityBackMap = activityBackMapper.queryList(graphIds, objectId).stream().collect(Collectors.groupingBy(a -> a.getGraphId()));
        Map<Long, List<Activity>> activityMap = activityMapper.queryByGraphAndObject(graphIds, objectId).stream().collect(Collectors.groupingBy(a -> a.getGraphId()));
        List<GraphInstanceInfo> result = Lists.newArrayList();
        for (Long id : graphIds) {
            GraphInstanceInfo instanceInfo = new GraphInstanceInfo();
            instanceInfo.setGraphId(id);
            if (CollectionUtils.isNotEmpty(activityBackMap.get(id))) {
                instanceInfo.setHavingInstance(true);
                // getOrDefault covers graphs that have backup rows but no activity rows, such as
                // those removed by backupActivity or activitiesExpired, which keep their backups.
                long activeCount = activityMap.getOrDefault(id, Lists.newArrayList())
                        .stream().filter(a -> a.getActStatus().intValue() == ActivityStatus.PROCESSING.getStatus()).count();
                instanceInfo.setHavingActiveInstance(activeCount > 0L);
            } else {
                instanceInfo.setHavingInstance(false);
                instanceInfo.setHavingActiveInstance(false);
            }
            result.add(instanceInfo);
        }
        return result;
    }

    /**
     * The activity is inserted before the backup is built because from() copies activity.getId()
     * into the backup's activityId, and the same id is returned. The transaction rolls back both
     * inserts if either fails.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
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

    /**
     * Applies the same nearest-node condition check as matchBehavior to a single activity but
     * skips the expiry test; a null activity never matches.
     */
    @Override
    public boolean matchActivity(Activity activity, Behavior behavior) {
        if (activity != null) {
            Graph graph = JSONObject.parseObject(activity.getActContent(), Graph.class);
            List<Edge> edges = graph.filterEdges(graph.getNearestNodeId());
            List<Condition> conditions = Lists.newArrayList();
            edges.forEach(edge -> {conditions.addAll(edge.getConditions());});
            return MatchUtils.match(graph.getContext(), conditions, behavior);
        }
        return false;
    }

    /**
     * Overwrites the activity row, then rebuilds the backup from the same object and writes it
     * under the existing backup id. If no backup row is found, the activity update still commits
     * and only a warning is logged.
     */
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
            log.warn("query activity_back is null, activityId: {}", activity.getId());
        }
    }

    /**
     * Drops rows whose expire time is before a second timestamp taken after the query; rows with
     * no expire time are kept.
     */
    @Override
    public List<Activity> queryListWithTimeoutbehavior() {
        //查询出有超时行为的 且未超时的
        List<Activity> activityList = activityMapper.queryTimeOutList(new Date());
        List<Activity> result = Lists.newArrayList();
        Date now = new Date();
        for (Activity activity : activityList) {
            // 过期了
            if (activity.getExpireTime() != null && activity.getExpireTime().before(now)) {
                continue;
            }
            result.add(activity);
        }
        return result;
    }

    /**
     * Locks every finished id, deletes those activities and marks their backup rows FINISHED, so
     * the history stays in the backup after the live row is gone. If taking the locks is
     * interrupted, the interrupt flag is restored, the delete and status update are skipped, and
     * the unlock in finally still runs.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void backupActivity() {
        log.info("finished activity clean task start");
        List<Long> delIds = activityMapper.queryFinishedActivities();
        if (CollectionUtils.isNotEmpty(delIds)) {
            log.info("clean finished activity with ids={}", delIds);
            // Lock keys are the ids as strings, the same per-activity keys that activitiesExpired
            // uses.
            List<String> lockKeys = delIds.stream().map(a -> a.toString()).collect(Collectors.toList());
            try {
                distributedLock.multiLock(lockKeys);
                //删除
                activityMapper.batchDel(delIds);
                //修改备份表
                activityBackMapper.batchUpdateStatus(delIds, ActivityStatus.FINISHED.getStatus());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            } finally {
                distributedLock.unlockMultiLock(lockKeys);
            }
        }
        log.info("finished activity clean task end");
    }

    /**
     * Follows the same lock, delete and backup-status sequence as backupActivity, but for the ids
     * the mapper reports as expired relative to now, and it gives the backup rows EXPIRED status.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void activitiesExpired() {
        log.info("activitiesExpired task start");
        List<Long> ids = activityMapper.queryExpiredActivities(new Date());
        if (CollectionUtils.isNotEmpty(ids)) {
            log.info("clean expired activity with ids={}", ids);
            List<String> lockKeys = ids.stream().map(a -> a.toString()).collect(Collectors.toList());
            try {
                distributedLock.multiLock(lockKeys);
                //删除
                activityMapper.batchDel(ids);
                //修改备份表
                activityBackMapper.batchUpdateStatus(ids, ActivityStatus.EXPIRED.getStatus());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            } finally {
                distributedLock.unlockMultiLock(lockKeys);
            }
        }
        log.info("activitiesExpired task end");
    }

    /**
     * Renders the activity's graph as SVG, with op and behavior configurations looked up by
     * integer id. A null id throws IllegalArgumentException, a missing activity gives an empty
     * string, and toMap throws IllegalStateException if two configuration rows share an id.
     */
    @Override
    public String getGraphSvg(Long id) {
        Preconditions.checkArgument(id != null, "id is null!");
        Activity activity = activityMapper.selectByPrimaryKey(id);
        if (activity == null) {
            return StringUtils.EMPTY;
        }
        Graph g = JSONObject.parseObject(activity.getActContent(), Graph.class);
        Map<Integer, OpConf> opConfMap = opConfMapper.selectAll().stream().collect(Collectors.toMap(a -> a.getId(), Function.identity()));
        Map<Integer, BehaviorConf> bConfMap = behaviorConfMapper.selectAll().stream().collect(Collectors.toMap(a -> a.getId(), Function.identity()));
        return GraphSvgsUtils.getGraphSvg(g, opConfMap, bConfMap);
    }

    /**
     * Copies the activity's fields into a new backup entity. The backup's own id is left unset,
     * which is why updateActivity sets it explicitly before updating.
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
