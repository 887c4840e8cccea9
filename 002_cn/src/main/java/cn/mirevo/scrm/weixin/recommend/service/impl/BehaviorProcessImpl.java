/*
 * Runs behavior-triggered activity flows: for an incoming behavior it finds matching graph
 * definitions and in-progress activities, records the behavior, and then starts new activities
 * from graphs or advances existing ones along their graph. A scheduled path does the same for
 * timeout behaviors. Matching goes through GraphUtils.match on a graph parsed from JSON; when a
 * node is reached, op writes one OpRecord per operation and calls the recommend service back.
 * After each step the activity's actContent, trigger list, time-trigger flag and timeout are
 * rewritten from the graph. Locks on the object and on activity ids are taken before state is
 * read, and in process they are released only once the surrounding transaction ends.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.common.component.DistributedLock;
import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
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
    GraphDefineService    graphDefineService;
    @Autowired
    ActivityService       activityService;
    @Autowired
    BehaviorMatchService  behaviorMatchService;
    @Autowired
    OpRecordService       opRecordService;

    @Autowired
    DistributedLock distributedLock;
    
    @Autowired
    ConfService confService;

    /**
     * Prepended to the object id to form the per-object lock key: prefix "p" and object 42 give
     * "p-42".
     */
    @Value("${spring.redis.key.prefix}")
    String prefix;
    
    @Autowired
    private RecommendService recommendService;

    /**
     * Used by processTimeOutBehavior to give each timed-out activity its own transaction.
     */
    @Autowired
    PlatformTransactionManager transactionManager;
    
    /**
     * Handles one behavior under a lock on its object id, so behaviors of the same object are
     * processed one at a time. The priority of the first matched graph is compared with that of
     * the first matched activity, and only the higher side is processed; on a tie both sides run.
     * Example: graph priority 5 and activity priority 3 start new activities only, and with no
     * graphs graphPriority stays -1, so only activities advance.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void process(Behavior behavior) {
        log.info("process behavior with behavior={}", behavior);
        boolean isActivityBehavior = false;
        String objectKey = String.format("%s-%s", prefix, behavior.getObjectId());
        try {
            distributedLock.lock(objectKey);

            // -1 marks a side with no match.
            int graphPriority = -1;
            int activityPriority = -1;

            //1 查询符合规则的画布
            List<ActivityGraph> graphList = graphDefineService.matchBehavior(behavior);

            //2 查询符合规则的进行中活动
            List<Activity> activityList = activityService.matchBehavior(behavior);

            if (CollectionUtils.isNotEmpty(graphList)) {
                graphPriority = graphList.get(0).getPriority();
                isActivityBehavior = true;
            }
            if (CollectionUtils.isNotEmpty(activityList)) {
                activityPriority = activityList.get(0).getPriority();
                isActivityBehavior = true;
            }

            // The behavior is stored only when something matched, and before any match record is
            // written, because those records take behavior.getId(), which addBehavior sets.
            if (isActivityBehavior) {
                behaviorRecordService.addBehavior(behavior);
            }

            int maxPriory = Integer.max(graphPriority, activityPriority);

            // The non-empty check is needed because with both lists empty both priorities are -1
            // and would tie.
            if (maxPriory == graphPriority && CollectionUtils.isNotEmpty(graphList)) {
                Set<Long> graphIds = graphList.stream().map(item -> item.getId()).collect(Collectors.toSet());
                // Maps each matched graph id to the object's instance info; graphs without an
                // entry get null, which dealWithActGraph treats as having no instance. A duplicate
                // graph id in the result would make toMap throw IllegalStateException.
                Map<Long, GraphInstanceInfo> hasInstance = activityService.hasInstance(graphIds, behavior.getObjectId())
                        .stream().collect(Collectors.toMap(item -> item.getGraphId(), Function.identity()));
                //3.1 画布 判断画布是否可重复
                for (ActivityGraph actGraph : graphList) {
                    //3.2 判断画布是否可重复，不可重复的是否已有实例
                    //3.3 已有实例的判断其是不是完成状态，完成状态则可添加
                    //3.4 构造活动
                    dealWithActGraph(actGraph, behavior, hasInstance.get(actGraph.getId()));
                }
            }

            // activityList was queried before the graph branch, so activities created there are
            // not advanced again by this same behavior.
            if (maxPriory == activityPriority && CollectionUtils.isNotEmpty(activityList)) {
                List<String> lockKeys = activityList.stream().map(item -> item.getId().toString())
                        .collect(Collectors.toList());
                try {
                    // Locks every matched activity before any is advanced. The finally block has
                    // them released when the transaction ends, even when locking is interrupted.
                    distributedLock.multiLock(lockKeys);
                    for (Activity activity : activityList) {
                        dealWithActivity(activity, behavior);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see it; activities not yet
                    // reached are not processed.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                } finally {
                    unlockAfterCompletion(() -> distributedLock.unlockMultiLock(lockKeys));
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            // The object lock is also held until the transaction ends, so the next behavior of
            // this object sees the committed activities.
            unlockAfterCompletion(() -> distributedLock.unlock(objectKey));
        }
    }

    /**
     * When a Spring transaction synchronization is active, the unlock is deferred to
     * afterCompletion, so no other worker can take the lock while this transaction's writes are
     * uncommitted. afterCompletion runs on both commit and rollback, so the lock is released
     * either way. Without an active synchronization it unlocks at once.
     */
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
     * Scheduled path for activities waiting on a timeout. All of them are locked together, then
     * each runs in its own TransactionTemplate, so a failing activity rolls back only its own
     * changes and is logged while the loop goes on. Locks are released directly in finally, after
     * every per-activity transaction has finished.
     */
    @Override
    public void processTimeOutBehavior() {
        log.info("processTimeOutBehavior task start");
        List<Activity> activityList = activityService.queryListWithTimeoutbehavior();
        if (CollectionUtils.isNotEmpty(activityList)) {
            List<String> lockKeys = activityList.stream().map(item -> item.getId().toString())
                    .collect(Collectors.toList());
            try {
                distributedLock.multiLock(lockKeys);
                for (Activity activity : activityList) {
                    try {
                        new TransactionTemplate(transactionManager).execute(status -> {
                            // Re-reads the activity under the lock and inside the transaction,
                            // since the list was loaded before the locks were taken; a null means
                            // it no longer exists, and it is skipped.
                            Activity current = activityService.getActivity(activity.getId());
                            if (current != null) {
                                // Called on this rather than through the Spring proxy, so its
                                // @Transactional does not apply and the template's transaction is
                                // the one in effect.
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
                distributedLock.unlockMultiLock(lockKeys);
            }
        }
        
        log.info("processTimeOutBehavior task end");
    }

    /**
     * Turns elapsed time into a synthetic TIME_OUT behavior for the activity's nearest node and
     * pushes it through the same match-and-advance steps as dealWithActivity.
     */
    @Transactional(rollbackFor = Exception.class)
    public void dealWithActivityTimeout(Activity activity) {
        
        log.info("dealWithActivityTimeout, activityContent={}", activity.getActContent());

        Graph graph = JSONObject.parseObject(activity.getActContent(), Graph.class);
        Date now = new Date();
        // The nearest node is the one last reached; its activation time marks the start of the
        // wait.
        Node node = graph.getNode(graph.getNearestNodeId());

        Behavior behavior = new Behavior();
        behavior.setBizId(activity.getBizId());
        behavior.setCorpId(activity.getCorpId());
        behavior.setConfId(SysBehavior.TIME_OUT.getId());
        behavior.setBehaviorTime(now);
        behavior.setContext(Maps.newHashMap());
        // The timeout field holds whole seconds waited: activated at 10:00:00 and now 10:05:30
        // gives "330".
        behavior.getContext().put(SysBehavior.TIME_OUT.getField(), String.valueOf((now.getTime() - node.getActivationTime().getTime())/1000));

        // The object id is set, and the behavior stored, only after the activity accepts the
        // behavior, so a timeout that does not match leaves no behavior record.
        if (activityService.matchActivity(activityService.getActivity(activity.getId()), behavior)) {
            behavior.setObjectId(activity.getObjectId());
            behaviorRecordService.addBehavior(behavior);

            // A null result means no edge accepted the timeout; then the activity is left
            // unchanged, though the behavior is already stored.
            BehaviorMatchResult matchResult = GraphUtils.match(graph, behavior);
            if (matchResult != null) {
                if (matchResult.getNode() != null) {
                    op(graph.getContext(), matchResult.getNode(), activity, behavior, matchResult.getFromId());
                    // Moves the activity to the matched node, stamps the node's activation so the
                    // next timeout counts from now, and finishes the activity when the node has no
                    // successor.
                    graph.setNearestNodeId(matchResult.getNode().getId());
                    matchResult.getNode().setActivationTime(new Date());
                    matchResult.getNode().setStatus(ActivityStatus.FINISHED.getStatus());
                    if (!graph.hasNextNode(matchResult.getNode().getId())) {
                        activity.setActStatus(ActivityStatus.FINISHED.getStatus());
                    }
                }
                // Runs even when the match reached no node, so actContent, triggers and timeout
                // are rewritten and a match record is still written.
                updateFromGraph(activity, graph);
                activityService.updateActivity(activity);
                behaviorMatchService.addBahaviorMatch(behavior.getBizId(), activity.getCorpId(), behavior.getId(),
                        behavior.getConfId(), behavior.getObjectId(), activity.getGraphId(), activity.getId(),
                        matchResult.getFromId(), matchResult.getToId());
            }
        }
    }
    
    /**
     * Finds the behavior an op is attributed to. A non-timeout behavior is returned as is. For a
     * timeout it walks back over the activity's match records, grouped by target node, starting
     * from the edges into fromNodeId. The first record there with a non-timeout conf id yields a
     * Behavior holding only that record id and conf id. Otherwise the walk steps to an unvisited
     * source node and repeats, and it returns null when the chain ends. Example: A->B by behavior
     * 7 and B->C by timeout; from C it sees only the timeout edge, steps to B, and returns the
     * A->B record.
     */
    private Behavior getOpBehaior(Node node, Integer fromNodeId, Behavior behavior, Long activityId) {
        if (behavior.getConfId() != SysBehavior.TIME_OUT.getId()) {
            return behavior;
        }
        
        confService.getBehaviorMap();
        
        // walk back along matched edges until a non-timeout behavior is found
        Map<Integer, List<BehaviorMatch>> matchGroup = behaviorMatchService.matchRecord(activityId).stream().collect(Collectors.groupingBy(item -> item.getToId()));
        List<BehaviorMatch> matchList = matchGroup.get(fromNodeId);
        Set<Integer> visited = new HashSet<>();
        visited.add(fromNodeId);
        while(CollectionUtils.isNotEmpty(matchList)) {
            Integer nodeId = null;
            // When several unvisited sources lead here, the last one in the list is the one
            // followed.
            for(BehaviorMatch behaviorMatch : matchList) {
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
            // Continues from a node not yet walked, so a timer loop cannot make the walk endless.
            matchList = nodeId != null && visited.add(nodeId) ? matchGroup.get(nodeId) : null;
        }
        
        return null;
    }

    /**
     * Advances one locked activity by the behavior. The activity is re-read because the list was
     * loaded before the locks were taken, and the rest of the method works on that fresh copy; an
     * activity that no longer matches is left untouched.
     */
    private void dealWithActivity(Activity activity, Behavior behavior) {
        Activity current = activityService.getActivity(activity.getId());
        if (activityService.matchActivity(current, behavior)) {
            activity = current;
            Graph graph = JSONObject.parseObject(activity.getActContent(), Graph.class);
            BehaviorMatchResult matchResult = GraphUtils.match(graph, behavior);
            if (matchResult != null) {
                if (matchResult.getNode() != null) {
                    // op gets the edge's source node id, so a timeout edge can be traced back to
                    // the behavior that led here.
                    op(graph.getContext(), matchResult.getNode(), activity, behavior, matchResult.getFromId());
                    graph.setNearestNodeId(matchResult.getNode().getId());
                    matchResult.getNode().setActivationTime(new Date());
                    matchResult.getNode().setStatus(ActivityStatus.FINISHED.getStatus());
                    if (!graph.hasNextNode(matchResult.getNode().getId())) {
                        activity.setActStatus(ActivityStatus.FINISHED.getStatus());
                    }
                }
                updateFromGraph(activity, graph);
                activityService.updateActivity(activity);
                behaviorMatchService.addBahaviorMatch(behavior.getBizId(), activity.getCorpId(), behavior.getId(),
                        behavior.getConfId(), behavior.getObjectId(), activity.getGraphId(), activity.getId(),
                        matchResult.getFromId(), matchResult.getToId());
            }
        }
    }

    /**
     * Starts a new activity for the object from a graph definition unless the graph forbids it. An
     * unrepeatable graph that has any instance for the object is skipped, and so is a SINGLE-mode
     * graph with an instance still active. With no instance info, both checks see false. Example:
     * a repeatable SINGLE-mode graph whose instances are all inactive starts a new one.
     */
    private void dealWithActGraph(ActivityGraph actGraph, Behavior behavior, GraphInstanceInfo instanceInfo) {
        boolean hasInstance = Optional.ofNullable(instanceInfo).map(item -> item.isHavingInstance()).orElse(false);
        boolean hasActiveInstance = Optional.ofNullable(instanceInfo).map(item -> item.isHavingActiveInstance())
                .orElse(false);
        if (actGraph.getRepeatable() == RepeatableEnum.UNREPEATABLE.getType() && hasInstance) {
            return;
        }
        if (actGraph.getActivityMode() != null && actGraph.getActivityMode().intValue() == ActivityMode.SINGLE.getValue() && hasActiveInstance) {
            return;
        }
        Graph graph = JSONObject.parseObject(actGraph.getActContent(), Graph.class);
        BehaviorMatchResult matchResult = GraphUtils.match(graph, behavior);
        if (matchResult != null) {
            if (matchResult.getNode() != null) {
                graph.setNearestNodeId(matchResult.getNode().getId());
                matchResult.getNode().setActivationTime(new Date());
                matchResult.getNode().setStatus(ActivityStatus.FINISHED.getStatus());
            }
            // The behavior context is copied into the graph context before building, so it is
            // saved in actContent and passed to every op of this activity; behavior keys overwrite
            // graph keys with the same name.
            if (graph.getContext() == null) {
                graph.setContext(Maps.newHashMap());
            }
            graph.getContext().putAll(behavior.getContext());
            // build activity and add
            Activity activity = buildFromGraph(actGraph, graph, behavior);
            activityService.addActivity(activity);
            // op runs only after addActivity, since its records and its callback carry
            // activity.getId().
            if (matchResult.getNode() != null) {
                op(graph.getContext(), matchResult.getNode(), activity, behavior, matchResult.getFromId());
            }
            behaviorMatchService.addBahaviorMatch(behavior.getBizId(), activity.getCorpId(), behavior.getId(),
                    behavior.getConfId(), behavior.getObjectId(), actGraph.getId(), activity.getId(),
                    matchResult.getFromId(), matchResult.getToId());
        }
    }

    /**
     * Builds the unsaved activity row for a new instance. Expiry is now plus the graph's effective
     * period in seconds, and the status is FINISHED when the graph has no edges. The trigger list
     * and timeout come from the conditions leaving the nearest node, or from the graph's start
     * triggers when no node was reached.
     */
    private Activity buildFromGraph(ActivityGraph actGraph, Graph graph, Behavior behavior) {
        Activity activity = new Activity();
        activity.setBizId(actGraph.getBizId());
        activity.setCorpId(actGraph.getCorpId());
        activity.setGraphId(actGraph.getId());
        activity.setObjectId(behavior.getObjectId());
        activity.setPriority(actGraph.getPriority());
        if (actGraph.getActivityEffectivePeriod() != null) {
            activity.setExpireTime(
                    DateUtil.getDiffDateTime(new Date(), actGraph.getActivityEffectivePeriod().intValue(), Calendar.SECOND));
        }
        if (CollectionUtils.isNotEmpty(graph.getEdges())) {
            activity.setActStatus(ActivityStatus.PROCESSING.getStatus());
        } else {
            activity.setActStatus(ActivityStatus.FINISHED.getStatus());
        }
        // Each trigger conf id is wrapped in commas: conf ids 3 and 7 give ",3,7,", and no
        // conditions give ",".
        StringBuilder sb = new StringBuilder();
        sb.append(",");
        if (graph.getNearestNodeId() != null) {
            List<Condition> conditions = graph.filterConditions(graph.getNearestNodeId());
            boolean timeTrigger = false;
            for (Condition condition : conditions) {
                sb.append(condition.getBehaviorConfId()).append(",");
                // A TIME_OUT condition flags the activity as time-triggered and sets its deadline
                // to the node's activation time plus, in seconds, the first value of the
                // condition's first expression: activated at 10:00:00 with value "600" gives
                // 10:10:00. A non-numeric value makes Integer.valueOf throw NumberFormatException.
                if (condition.getBehaviorConfId() == SysBehavior.TIME_OUT.getId()) {
                    timeTrigger = true;
                    activity.setTimeTrigger(1);
                    if(CollectionUtils.isNotEmpty(condition.getExps()) && CollectionUtils.isNotEmpty(condition.getExps().get(0).getValues())) {
                        int secDiff = Integer.valueOf(condition.getExps().get(0).getValues().get(0));
                        Node node = graph.getNode(graph.getNearestNodeId());
                        Date timeOut = DateUtil.getDiffDateTime(node.getActivationTime(), secDiff, Calendar.SECOND);
                        activity.setTimeOut(timeOut);
                    }
                }
            }
            if(!timeTrigger) {
                activity.setTimeTrigger(0);
            }
        } else {
            boolean timeTrigger = false;
            for (Condition condition : graph.getTriggers()) {
                sb.append(condition.getBehaviorConfId()).append(",");
                if (condition.getBehaviorConfId() == SysBehavior.TIME_OUT.getId()) {
                    timeTrigger = true;
                    activity.setTimeTrigger(1);
                    if(CollectionUtils.isNotEmpty(condition.getExps()) && CollectionUtils.isNotEmpty(condition.getExps().get(0).getValues())) {
                        int secDiff = Integer.valueOf(condition.getExps().get(0).getValues().get(0));
                        Node node = graph.getNode(graph.getNearestNodeId());
                        Date timeOut = DateUtil.getDiffDateTime(node.getActivationTime(), secDiff, Calendar.SECOND);
                        activity.setTimeOut(timeOut);
                    }
                }
            }
            if(!timeTrigger) {
                activity.setTimeTrigger(0);
            }
        }
        activity.setTriggerBehaviors(sb.toString());
        // The graph, with its node statuses and activation times, is stored back as JSON, and
        // later steps parse it from here.
        activity.setActContent(JSONObject.toJSONString(graph));
        return activity;
    }

    /**
     * Recomputes the trigger list, time-trigger flag, timeout and actContent of an existing
     * activity after it moves, using the same rules as buildFromGraph. The timeout keeps its old
     * value when no TIME_OUT condition carries one. The activity is changed in place and also
     * returned.
     */
    private Activity updateFromGraph(Activity activity, Graph graph) {
        StringBuilder sb = new StringBuilder();
        sb.append(",");
        if (graph.getNearestNodeId() != null) {
            List<Condition> conditions = graph.filterConditions(graph.getNearestNodeId());
            boolean timeTrigger = false;
            for (Condition condition : conditions) {
                sb.append(condition.getBehaviorConfId()).append(",");
                if (condition.getBehaviorConfId() == SysBehavior.TIME_OUT.getId()) {
                    timeTrigger = true;
                    activity.setTimeTrigger(1);
                    if(CollectionUtils.isNotEmpty(condition.getExps()) && CollectionUtils.isNotEmpty(condition.getExps().get(0).getValues())) {
                        int secDiff = Integer.valueOf(condition.getExps().get(0).getValues().get(0));
                        Node node = graph.getNode(graph.getNearestNodeId());
                        Date timeOut = DateUtil.getDiffDateTime(node.getActivationTime(), secDiff, Calendar.SECOND);
                        activity.setTimeOut(timeOut);
                    }
                }
            }
            if(!timeTrigger) {
                activity.setTimeTrigger(0);
            }
        } else {
            boolean timeTrigger = false;
            for (Condition condition : graph.getTriggers()) {
                sb.append(condition.getBehaviorConfId()).append(",");
                if (condition.getBehaviorConfId() == SysBehavior.TIME_OUT.getId()) {
                    activity.setTimeTrigger(1);
                    timeTrigger = true;
                    if(CollectionUtils.isNotEmpty(condition.getExps()) && CollectionUtils.isNotEmpty(condition.getExps().get(0).getValues())) {
                        int secDiff = Integer.valueOf(condition.getExps().get(0).getValues().get(0));
                        Node node = graph.getNode(graph.getNearestNodeId());
                        Date timeOut = DateUtil.getDiffDateTime(node.getActivationTime(), secDiff, Calendar.SECOND);
                        activity.setTimeOut(timeOut);
                    }
                }
            }
            if(!timeTrigger) {
                activity.setTimeTrigger(0);
            }
        }
        activity.setTriggerBehaviors(sb.toString());
        activity.setActContent(JSONObject.toJSONString(graph));
        return activity;
    }

    /**
     * Executes the node's operations for the activity: each op gets an OpRecord in WAITING state
     * and a callback to the recommend service. The trigger behavior is resolved once per node
     * through getOpBehaior. Op context entries overwrite graph context entries with the same key.
     * One DTO is refilled for each op, but each callback gets its own context map.
     */
    private void op(Map<String, String> context, Node node, Activity activity, Behavior behavior, int fromNodeId) {
        RecommendActivityDto activityDto = new RecommendActivityDto();
        activityDto.setBizId(activity.getBizId());
        activityDto.setCorpId(activity.getCorpId());
        activityDto.setActivityId(activity.getId());
        activityDto.setGraphId(activity.getGraphId());
        if (CollectionUtils.isNotEmpty(node.getOps())) {
            Behavior triggerBehavior = getOpBehaior(node, fromNodeId, behavior, activity.getId());
            // The day is read once, so all ops of this node share the same opDay.
            int now = Integer.parseInt(DateUtil.getDayStr(new Date()));
            for (Op op : node.getOps()) {
                Map<String, String> allContext = Maps.newHashMap();
                allContext.putAll(context);
                if (op.getContext() != null) {
                    allContext.putAll(op.getContext());
                }
                // build inserts the record before the callback, and the DTO then carries that
                // record's id as opId.
                OpRecord opRecord = build(activity, node, triggerBehavior, op, allContext, now);
                activityDto.setOpId(opRecord.getId());
                activityDto.setOpConfId(op.getConfId());
                activityDto.setBehaviorConfId(opRecord.getBehaviorConfId());
                allContext.putAll(context);
                if (op.getContext() != null) {
                    allContext.putAll(op.getContext());
                }
                activityDto.setContext(allContext);
                // An IOException from the callback is logged and the next op still runs; the
                // inserted record stays in WAITING.
                try {
                    recommendService.activityCallBack(activityDto);
                } catch (IOException e) {
                    log.error("recommend service activity callback error: ", e);
                }
            }
        }
    }

    /**
     * Creates and inserts the op record, with the merged context stored as JSON; when no trigger
     * behavior was found, the behavior id and behavior conf id stay null.
     */
    private OpRecord build(Activity activity, Node node, Behavior triggerBehavior, Op op,
            Map<String, String> context, int now) {
        OpRecord record = new OpRecord();
        record.setActivityId(activity.getId());
        record.setBizId(activity.getBizId());
        record.setCorpId(activity.getCorpId());
        record.setGraphId(activity.getGraphId());
        record.setNodeId(node.getId());
        record.setObjectId(activity.getObjectId());
        record.setBehaviorId(triggerBehavior == null ? null : Long.valueOf(triggerBehavior.getId()));
        record.setBehaviorConfId(triggerBehavior == null ? null : triggerBehavior.getConfId());
        record.setConfId(op.getConfId());
        record.setOpContext(JSONObject.toJSONString(context));
        record.setOpStatus(OpStatus.WAITING.getStatus());
        record.setOpDay(now);
        opRecordService.insert(record);
        return record;
    }
}
