/*
 * Routes each behavior of a target object through recommendation graphs. The behavior is matched
 * against graph definitions, which may start new activity instances, and against running activity
 * instances, which may advance. A per-object lock and per-activity locks serialize the work, and
 * the locks taken in process are released only when the surrounding transaction completes.
 * Whenever a node is reached, its ops each insert a waiting op record and call the recommend
 * service callback. A scheduled job feeds synthetic TIME_OUT behaviors to activities whose timer
 * is due, and those follow the same match, op and persist path as ordinary behaviors.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.common.component.DistributedLock;
import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Expression;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.common.dto.Node;
import cn.mirevo.scrm.weixin.recommend.common.dto.Op;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActivityMode;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActivityStatus;
import cn.mirevo.scrm.weixin.recommend.common.enums.OpStatus;
import cn.mirevo.scrm.weixin.recommend.common.enums.RepeatableEnum;
import cn.mirevo.scrm.weixin.recommend.common.enums.SysBehavior;
import cn.mirevo.scrm.weixin.recommend.common.utils.GraphUtils;
import cn.mirevo.scrm.weixin.recommend.dto.BehaviorMatchResult;
import cn.mirevo.scrm.weixin.recommend.dto.GraphInstanceInfo;
import cn.mirevo.scrm.weixin.recommend.dto.RecommendActivityDto;
import cn.mirevo.scrm.weixin.recommend.service.ActivityService;
import cn.mirevo.scrm.weixin.recommend.service.BehaviorMatchService;
import cn.mirevo.scrm.weixin.recommend.service.BehaviorProcess;
import cn.mirevo.scrm.weixin.recommend.service.BehaviorRecordService;
import cn.mirevo.scrm.weixin.recommend.service.ConfService;
import cn.mirevo.scrm.weixin.recommend.service.GraphDefineService;
import cn.mirevo.scrm.weixin.recommend.service.OpRecordService;
import cn.mirevo.scrm.weixin.recommend.service.RecommendService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.kuaike.common.utils.DateUtil;
import com.kuaike.scrm.dal.activity.entity.Activity;
import com.kuaike.scrm.dal.activity.entity.ActivityGraph;
import com.kuaike.scrm.dal.activity.entity.BehaviorMatch;
import com.kuaike.scrm.dal.activity.entity.OpRecord;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class BehaviorProcessImpl implements BehaviorProcess {
    private static final Logger log = LoggerFactory.getLogger(BehaviorProcessImpl.class);
    @Autowired
    BehaviorRecordService behaviorRecordService;
    @Autowired
    GraphDefineService graphDefineService;
    @Autowired
    ActivityService activityService;
    @Autowired
    BehaviorMatchService behaviorMatchService;
    @Autowired
    OpRecordService opRecordService;
    @Autowired
    DistributedLock distributedLock;
    @Autowired
    ConfService confService;
    /**
     * Used only by processTimeOutBehavior, so that each due activity is advanced in a transaction
     * of its own.
     */
    @Autowired
    PlatformTransactionManager transactionManager;
    /**
     * Prefix for the per-object lock key, which keeps that key separate from the bare activity-id
     * keys.
     */
    @Value("${spring.redis.key.prefix}")
    String prefix;
    @Autowired
    private RecommendService recommendService;

    /**
     * 按照优先级， 先匹配静态图， 再匹配活动实例
     *
     * @param behavior
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void process(final Behavior behavior) {
        // The javadoc's priority rule is applied by comparing the priority of the first element of
        // each matched list. Graphs are handled when they hold the higher value, activities when
        // they do, and both sides are handled on a tie.
        log.info("process behavior with behavior={}", behavior);
        boolean isActivityBehavior = false;
        // The key is "prefix-objectId"; for example, prefix "rec" and object 42 give "rec-42". All
        // behaviors of one object are serialized on this key, whatever kind they are.
        String objectKey = String.format("%s-%s", prefix, behavior.getObjectId());
        try {
            distributedLock.lock(objectKey);
            // -1 marks an empty side. For example, no graphs and activities at priority 3 give max
            // 3, so only the activity branch runs; when both lists are empty, neither branch runs.
            int graphPriority = -1;
            int activityPriority = -1;
            List<ActivityGraph> graphList = graphDefineService.matchBehavior(behavior);
            List<Activity> activityList = activityService.matchBehavior(behavior);
            if (CollectionUtils.isNotEmpty(graphList)) {
                graphPriority = graphList.get(0).getPriority();
                isActivityBehavior = true;
            }
            if (CollectionUtils.isNotEmpty(activityList)) {
                activityPriority = activityList.get(0).getPriority();
                isActivityBehavior = true;
            }
            // The behavior is stored only if something matched. addBehavior writes the new record
            // id back into behavior, and the match rows and op records written below read that id,
            // so this must come first.
            if (isActivityBehavior) {
                behaviorRecordService.addBehavior(behavior);
            }
            // Example: a graph priority of 5 and an activity priority of 3 give 5, so only graphs
            // are processed; 4 and 4 process both lists.
            int maxPriory = Integer.max(graphPriority, activityPriority);
            if (maxPriory == graphPriority && CollectionUtils.isNotEmpty(graphList)) {
                Set<Long> graphIds = graphList.stream().map(ActivityGraph::getId).collect(Collectors.toSet());
                // Collectors.toMap rejects duplicate keys, so at most one GraphInstanceInfo per
                // graph id is expected. A graph missing from the map gets null, which
                // dealWithActGraph reads as having no instance at all.
                Map<Long, GraphInstanceInfo> hasInstance = activityService.hasInstance(graphIds, behavior.getObjectId())
                        .stream().collect(Collectors.toMap(GraphInstanceInfo::getGraphId, Function.identity()));
                for (ActivityGraph actGraph : graphList) {
                    dealWithActGraph(actGraph, behavior, hasInstance.get(actGraph.getId()));
                }
            }
            if (maxPriory == activityPriority && CollectionUtils.isNotEmpty(activityList)) {
                // Per-activity keys are the bare ids, as processTimeOutBehavior and the
                // ActivityServiceImpl clean-up jobs use; they are held until the transaction ends.
                List<String> lockKeys = activityList.stream().map(a -> a.getId().toString()).collect(Collectors.toList());
                try {
                    distributedLock.multiLock(lockKeys);
                    for (Activity activity : activityList) {   // 这些活动是同一个目标对象的实例
                        dealWithActivity(activity, behavior);
                    }
                } catch (InterruptedException e) {
                    log.error("处理失败", e);
                    Thread.currentThread().interrupt();
                } finally {
                    // The release is deferred until after commit or rollback, so another holder
                    // cannot read the activity rows before this transaction's writes are visible.
                    unlockAfterCompletion(() -> distributedLock.unlockMultiLock(lockKeys));
                }
            }
        } catch (InterruptedException e) {
            log.error("处理失败", e);
            Thread.currentThread().interrupt();
        } finally {
            // The object lock follows the same rule and outlives the activity locks, because it
            // was registered for release later.
            unlockAfterCompletion(() -> distributedLock.unlock(objectKey));
        }
    }

    @Override
    @org.springframework.scheduling.annotation.Scheduled(fixedDelayString = "${recommend.timer.interval:60000}")
    public void processTimeOutBehavior() {
        // Runs with a fixed delay between runs, 60000 ms unless the property sets another value.
        log.info("processTimeOutBehavior task start");
        // Due timer activities are locked together by bare id, the keys process uses too, and
        // each is read again under the lock and advanced in its own transaction.
        List<Activity> activityList = activityService.queryListWithTimeoutbehavior();
        if (CollectionUtils.isNotEmpty(activityList)) {
            List<String> lockKeys = activityList.stream().map(a -> a.getId().toString()).collect(Collectors.toList());
            try {
                distributedLock.multiLock(lockKeys);
                for (Activity activity : activityList) {
                    try {
                        // Each activity gets a separate transaction, so a failure rolls back only
                        // that activity. The RuntimeException is logged and the loop goes on to
                        // the next one.
                        new TransactionTemplate(transactionManager).execute(status -> {
                            // The row is read again after locking, since it may have changed since
                            // the query; a null result is skipped.
                            Activity current = activityService.getActivity(activity.getId());
                            if (current != null) {
                                dealWithActivityTimeout(current);
                            }
                            return null;
                        });
                    } catch (RuntimeException e) {
                        log.error("process timeOut activity error, activityId={}", activity.getId(), e);
                    }
                }
            } catch (InterruptedException e) {
                log.error("process timeOut behavior error: ", e);
                Thread.currentThread().interrupt();
            } finally {
                // Released at once, because no outer transaction is open here and each
                // per-activity transaction has already finished.
                distributedLock.unlockMultiLock(lockKeys);
            }
        }
        log.info("processTimeOutBehavior task end");
    }

    @Transactional(rollbackFor = Exception.class)
    public void dealWithActivityTimeout(Activity activity) {
        // A TIME_OUT behavior is synthesized for the activity's nearest node. It then goes through
        // the same match, op and persist steps that dealWithActivity uses for real behaviors.
        log.info("dealWithActivityTimeout, activityContent={}", activity.getActContent());
        Graph graph = JSONObject.parseObject(activity.getActContent(), Graph.class);
        final Date now = new Date();
        Node node = graph.getNode(graph.getNearestNodeId());
        Behavior behavior = new Behavior();
        behavior.setBizId(activity.getBizId());
        behavior.setCorpId(activity.getCorpId());
        behavior.setConfId(SysBehavior.TIME_OUT.getId());
        behavior.setBehaviorTime(now);
        behavior.setContext(Maps.newHashMap());
        // The context holds the seconds since the nearest node's activation. For example,
        // activation at 10:00:00 and now at 10:05:30 give "330", which the timer conditions are
        // matched against.
        behavior.getContext().put(SysBehavior.TIME_OUT.getField(), String.valueOf((now.getTime() - node.getActivationTime().getTime()) / 1000));
        // The object id is set only after the activity matches, so the stored record and the match
        // row carry the activity's object.
        if (activityService.matchActivity(activityService.getActivity(activity.getId()), behavior)) {
            behavior.setObjectId(activity.getObjectId());
            behaviorRecordService.addBehavior(behavior);
            BehaviorMatchResult matchResult = GraphUtils.match(graph, behavior);
            if (matchResult != null) {
                if (matchResult.getNode() != null) {
                    // op runs before nearestNodeId moves, so the fromId it receives still names
                    // the node being left.
                    op(graph.getContext(), matchResult.getNode(), activity, behavior, matchResult.getFromId());
                    graph.setNearestNodeId(matchResult.getNode().getId());
                    matchResult.getNode().setActivationTime(new Date());
                    matchResult.getNode().setStatus(ActivityStatus.FINISHED.getStatus());
                    // A node with no next node ends the activity, and it is then saved as
                    // FINISHED.
                    if (!graph.hasNextNode(matchResult.getNode().getId())) {
                        activity.setActStatus(ActivityStatus.FINISHED.getStatus());
                    }
                }
                // When match returns a result with no node, the graph is still re-serialized and a
                // match row is still written.
                updateFromGraph(activity, graph);
                activityService.updateActivity(activity);
                behaviorMatchService.addBahaviorMatch(behavior.getBizId(), activity.getCorpId(), behavior.getId(), behavior.getConfId(), behavior.getObjectId(), activity.getGraphId(), activity.getId(),
                        matchResult.getFromId(), matchResult.getToId());
            }
        }
    }

    /**
     * Chooses the behavior recorded on the op. A non-timer behavior is returned as is. For a
     * timer, the stored match rows are walked backwards by toId until a non-timer match is found,
     * and a Behavior holding only that match's record id and conf id is returned. Example: with
     * matches A→B (conf 7, record 100) and B→C (timer), a call with fromNodeId C finds the timer
     * into C, moves to B, and returns id 100 with conf 7.
     */
    private Behavior getOpBehavior(Integer fromNodeId, Behavior behavior, Long activityId) {
        if (behavior.getConfId() != SysBehavior.TIME_OUT.getId()) {
            return behavior;
        }
        // 向前寻找到一个非定时器的触发器
        Map<Integer, List<BehaviorMatch>> matchGroup = behaviorMatchService.matchRecord(activityId).stream().collect(Collectors.groupingBy(BehaviorMatch::getToId));
        List<BehaviorMatch> matchList = matchGroup.get(fromNodeId);
        // visited stops the walk on cycles in the recorded path: a node already walked is not
        // entered again, and the walk then ends with null.
        Set<Integer> visited = new HashSet<>();
        visited.add(fromNodeId);
        while (CollectionUtils.isNotEmpty(matchList)) {
            Integer nodeId = null;
            for (BehaviorMatch behaviorMatch : matchList) {
                if (!visited.contains(behaviorMatch.getFromId())) {
                    nodeId = behaviorMatch.getFromId();
                }
                if (behaviorMatch.getConfId() != SysBehavior.TIME_OUT.getId()) {
                    Behavior result = new Behavior();
                    result.setId(behaviorMatch.getRecordId());
                    result.setConfId(behaviorMatch.getConfId());
                    return result;
                }
            }
            // If every match into the current node was a timer, the walk continues from the fromId
            // of the last one that comes from a node not yet walked, and stops when none does.
            matchList = nodeId != null && visited.add(nodeId) ? matchGroup.get(nodeId) : null;
        }
        // null means no non-timer trigger was found; build then stores null behavior id and conf
        // id.
        return null;
    }

    private void dealWithActivity(Activity activity, Behavior behavior) {
        // The row is read again under the activity lock, so a concurrent timer's advance is kept.
        Activity current = activityService.getActivity(activity.getId());
        // Only the id of the passed activity is used. From here on, every step works on the fresh
        // row.
        if (activityService.matchActivity(current, behavior)) {
            activity = current;
            Graph graph = JSONObject.parseObject(activity.getActContent(), Graph.class);
            BehaviorMatchResult matchResult = GraphUtils.match(graph, behavior);
            if (matchResult != null) {
                if (matchResult.getNode() != null) {
                    // op receives the graph context as stored in the activity; this path merges in
                    // nothing from the behavior.
                    op(graph.getContext(), matchResult.getNode(), activity, behavior, matchResult.getFromId());
                    graph.setNearestNodeId(matchResult.getNode().getId());
                    matchResult.getNode().setActivationTime(new Date());
                    matchResult.getNode().setStatus(ActivityStatus.FINISHED.getStatus());
                    // The activity is marked FINISHED when the reached node has no next node.
                    if (!graph.hasNextNode(matchResult.getNode().getId())) {
                        activity.setActStatus(ActivityStatus.FINISHED.getStatus());
                    }
                }
                // Trigger behaviors, timer fields and the content are recomputed from the advanced
                // graph before the row is updated.
                updateFromGraph(activity, graph);
                activityService.updateActivity(activity);
                behaviorMatchService.addBahaviorMatch(behavior.getBizId(), activity.getCorpId(), behavior.getId(), behavior.getConfId(), behavior.getObjectId(), activity.getGraphId(), activity.getId(),
                        matchResult.getFromId(), matchResult.getToId());
            }
        }
    }

    private void dealWithActGraph(ActivityGraph actGraph, Behavior behavior, GraphInstanceInfo instanceInfo) {
        // A null instanceInfo counts as having neither an instance nor an active instance.
        boolean hasInstance = Optional.ofNullable(instanceInfo).map(
                GraphInstanceInfo::isHavingInstance).orElse(false);
        boolean hasActiveInstance = Optional.ofNullable(instanceInfo).map(
                GraphInstanceInfo::isHavingActiveInstance).orElse(false);
        // 不可重复执行的活动，执行过一次再次执行时直接返回
        if (actGraph.getRepeatable() == RepeatableEnum.UNREPEATABLE.getType() && hasInstance) {
            return;
        }
        // 存在未结束的实例，则本次行为不处理
        if (actGraph.getActivityMode() != null && actGraph.getActivityMode() == ActivityMode.SINGLE.getValue() && hasActiveInstance) {
            return;
        }
        // The definition is parsed into a new Graph each time, so changes to nodes and context
        // stay in the new activity and never touch actGraph.
        Graph graph = JSONObject.parseObject(actGraph.getActContent(), Graph.class);
        BehaviorMatchResult matchResult = GraphUtils.match(graph, behavior);
        if (matchResult != null) {
            if (matchResult.getNode() != null) {
                graph.setNearestNodeId(matchResult.getNode().getId());
                matchResult.getNode().setActivationTime(new Date());
                matchResult.getNode().setStatus(ActivityStatus.FINISHED.getStatus());
            }
            if (graph.getContext() == null) {
                graph.setContext(Maps.newHashMap());
            }
            // The behavior's context is merged into the graph context, so the stored activity and
            // every op built from it carry the starting behavior's values.
            graph.getContext().putAll(behavior.getContext());
            Activity activity = buildFromGraph(actGraph, graph, behavior);
            // op is called only after addActivity, because the op records and the callback read
            // activity.getId().
            activityService.addActivity(activity);
            if (matchResult.getNode() != null) {
                op(graph.getContext(), matchResult.getNode(), activity, behavior, matchResult.getFromId());
            }
            // The match row is written even when no node was reached, so the start of the instance
            // is recorded.
            behaviorMatchService.addBahaviorMatch(behavior.getBizId(), activity.getCorpId(), behavior.getId(), behavior.getConfId(), behavior.getObjectId(), actGraph.getId(), activity.getId(), matchResult.getFromId(), matchResult.getToId());
        }
    }


    /**
     * Fills a new Activity from a graph definition and the starting behavior.
     */
    private Activity buildFromGraph(ActivityGraph actGraph, Graph graph, Behavior behavior) {
        Activity activity = new Activity();
        activity.setBizId(actGraph.getBizId());
        activity.setCorpId(actGraph.getCorpId());
        activity.setGraphId(actGraph.getId());
        activity.setObjectId(behavior.getObjectId());
        activity.setPriority(actGraph.getPriority());
        if (actGraph.getActivityEffectivePeriod() != null) {
            // The effective period is in seconds; for example, 86400 sets expiry one day after
            // now. Without a period, no expiry is set.
            activity.setExpireTime(DateUtil.getDiffDateTime(new Date(), actGraph.getActivityEffectivePeriod(), Calendar.SECOND));
        }

        // A graph with no edges cannot advance, so its instance is FINISHED from the start.
        if (CollectionUtils.isNotEmpty(graph.getEdges())) {
            activity.setActStatus(ActivityStatus.PROCESSING.getStatus());
        } else {
            activity.setActStatus(ActivityStatus.FINISHED.getStatus());
        }
        // The trigger list is a comma-wrapped list of behavior conf ids. For example, conditions 3
        // and 9 give ",3,9,", and no conditions give ",".
        StringBuilder sb = new StringBuilder();
        sb.append(',');
        if (graph.getNearestNodeId() != null) {
            // With a nearest node, the triggers are the conditions leaving that node; otherwise
            // they are the graph's start triggers.
            List<Condition> conditions = graph.filterConditions(graph.getNearestNodeId());
            boolean timeTrigger = false;
            for (Condition condition : conditions) {
                sb.append(condition.getBehaviorConfId()).append(',');
                if (condition.getBehaviorConfId() == SysBehavior.TIME_OUT.getId()) {
                    timeTrigger = true;
                    activity.setTimeTrigger(1);
                    // 设置超时时间
                    if (CollectionUtils.isNotEmpty(condition.getExps()) && CollectionUtils.isNotEmpty(condition.getExps().get(0).getValues())) {
                        // The first value of the first expression is the timeout in seconds; for
                        // example, "300" gives activation plus 300 s. A non-numeric value throws
                        // NumberFormatException.
                        int secDiff = Integer.parseInt(condition.getExps().get(0).getValues().get(0));
                        Node node = graph.getNode(graph.getNearestNodeId());
                        Date timeOut = DateUtil.getDiffDateTime(node.getActivationTime(), secDiff, Calendar.SECOND);
                        activity.setTimeOut(timeOut);
                    }
                }
            }
            if (!timeTrigger) {
                // timeTrigger is 1 when any trigger is TIME_OUT and 0 otherwise;
                // processTimeOutBehavior's query works on timer activities.
                activity.setTimeTrigger(0);
            }
        } else {
            boolean timeTrigger = false;
            for (Condition condition : graph.getTriggers()) {
                sb.append(condition.getBehaviorConfId()).append(',');
                if (condition.getBehaviorConfId() == SysBehavior.TIME_OUT.getId()) {
                    timeTrigger = true;
                    activity.setTimeTrigger(1);
                    // 设置超时时间
                    if (CollectionUtils.isNotEmpty(condition.getExps()) && CollectionUtils.isNotEmpty(condition.getExps().get(0).getValues())) {
                        int secDiff = Integer.parseInt(condition.getExps().get(0).getValues().get(0));
                        Node node = graph.getNode(graph.getNearestNodeId());
                        Date timeOut = DateUtil.getDiffDateTime(node.getActivationTime(), secDiff, Calendar.SECOND);
                        activity.setTimeOut(timeOut);
                    }
                }
            }
            if (!timeTrigger) {
                activity.setTimeTrigger(0);
            }
        }
        activity.setTriggerBehaviors(sb.toString());
        activity.setActContent(JSONObject.toJSONString(graph));
        return activity;
    }

    /**
     * Recomputes the same trigger list, timer flag and timeout as buildFromGraph, but on an
     * existing activity. It must run after the graph has been advanced and before updateActivity.
     */
    private void updateFromGraph(Activity activity, Graph graph) {
        StringBuilder sb = new StringBuilder();
        sb.append(',');
        if (graph.getNearestNodeId() != null) {
            List<Condition> conditions = graph.filterConditions(graph.getNearestNodeId());
            boolean timeTrigger = false;
            for (Condition condition : conditions) {
                sb.append(condition.getBehaviorConfId()).append(',');
                if (condition.getBehaviorConfId() == SysBehavior.TIME_OUT.getId()) {
                    timeTrigger = true;
                    activity.setTimeTrigger(1);
                    // 设置超时时间
                    if (CollectionUtils.isNotEmpty(condition.getExps()) && CollectionUtils.isNotEmpty(condition.getExps().get(0).getValues())) {
                        int secDiff = Integer.parseInt(condition.getExps().get(0).getValues().get(0));
                        Node node = graph.getNode(graph.getNearestNodeId());
                        Date timeOut = DateUtil.getDiffDateTime(node.getActivationTime(), secDiff, Calendar.SECOND);
                        activity.setTimeOut(timeOut);
                    }
                }
            }
            if (!timeTrigger) {
                activity.setTimeTrigger(0);
            }
        } else {
            boolean timeTrigger = false;
            for (Condition condition : graph.getTriggers()) {
                sb.append(condition.getBehaviorConfId()).append(',');
                if (condition.getBehaviorConfId() == SysBehavior.TIME_OUT.getId()) {
                    activity.setTimeTrigger(1);
                    timeTrigger = true;
                    // 设置超时时间
                    if (CollectionUtils.isNotEmpty(condition.getExps()) && CollectionUtils.isNotEmpty(condition.getExps().get(0).getValues())) {
                        // The timeout is counted from the nearest node's activation time, which
                        // the caller has just set to now.
                        int secDiff = Integer.parseInt(condition.getExps().get(0).getValues().get(0));
                        Node node = graph.getNode(graph.getNearestNodeId());
                        Date timeOut = DateUtil.getDiffDateTime(node.getActivationTime(), secDiff, Calendar.SECOND);
                        activity.setTimeOut(timeOut);
                    }
                }
            }
            if (!timeTrigger) {
                activity.setTimeTrigger(0);
            }
        }

        activity.setTriggerBehaviors(sb.toString());
        activity.setActContent(JSONObject.toJSONString(graph));
    }

    /**
     * For each op of the node, graph context and op context are merged, with op values winning on
     * shared keys. Then a WAITING op record is inserted and the recommend callback is made with
     * that record's id. A node with no ops does nothing.
     */
    private void op(Map<String, String> context, Node node, Activity activity, Behavior behavior, int fromNodeId) {
        RecommendActivityDto activityDto = new RecommendActivityDto();
        activityDto.setBizId(activity.getBizId());
        activityDto.setCorpId(activity.getCorpId());
        activityDto.setActivityId(activity.getId());
        activityDto.setGraphId(activity.getGraphId());
        if (CollectionUtils.isNotEmpty(node.getOps())) {
            // Looked up once per node, because every op on the node shares the same trigger.
            Behavior triggerBehavior = getOpBehavior(fromNodeId, behavior, activity.getId());
            // The day string from DateUtil must parse as an int, or NumberFormatException is
            // thrown.
            int now = Integer.parseInt(DateUtil.getDayStr(new Date()));
            for (Op op : node.getOps()) {
                Map<String, String> allContext = Maps.newHashMap();
                allContext.putAll(context);
                if (op.getContext() != null) {
                    allContext.putAll(op.getContext());
                }
                OpRecord opRecord = this.build(activity, node, triggerBehavior, op, allContext, now);
                // activityDto is reused across ops, so each iteration overwrites the op-specific
                // fields before the callback.
                activityDto.setOpId(opRecord.getId());
                activityDto.setOpConfId(op.getConfId());
                activityDto.setBehaviorConfId(opRecord.getBehaviorConfId());
                allContext.putAll(context);
                if (op.getContext() != null) {
                    allContext.putAll(op.getContext());
                }
                activityDto.setContext(allContext);
                // An IOException is logged and swallowed, so the remaining ops still run and the
                // transaction is not rolled back; the op record stays WAITING.
                try {
                    recommendService.activityCallBack(activityDto);
                } catch (IOException e) {
                    log.error("recommend service activity callback error: ", e);
                }
            }
        }
    }

    private void unlockAfterCompletion(Runnable unlock) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    unlock.run();
                }
            });
        } else {
            unlock.run();
        }
    }

    /**
     * A missing trigger behavior leaves the behavior id and behavior conf id null. opDay is the
     * integer day that op passes in.
     */
    private OpRecord build(Activity activity, Node node, Behavior triggerBehavior, Op op, Map<String, String> context, int now) {
        OpRecord opRecord = new OpRecord();
        opRecord.setActivityId(activity.getId());
        opRecord.setBizId(activity.getBizId());
        opRecord.setCorpId(activity.getCorpId());
        opRecord.setGraphId(activity.getGraphId());
        opRecord.setNodeId(node.getId());
        opRecord.setObjectId(activity.getObjectId());
        opRecord.setBehaviorId(triggerBehavior == null ? null : triggerBehavior.getId());
        opRecord.setBehaviorConfId(triggerBehavior == null ? null : triggerBehavior.getConfId());
        opRecord.setConfId(op.getConfId());
        opRecord.setOpContext(JSONObject.toJSONString(context));
        opRecord.setOpStatus(OpStatus.WAITING.getStatus());
        opRecord.setOpDay(now);
        // The record is inserted here; op then reads opRecord.getId() for the callback.
        opRecordService.insert(opRecord);
        return opRecord;
    }
}
