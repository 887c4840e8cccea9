/*
 * Creates, edits, enables, deletes and matches activity graphs whose structure is stored as JSON
 * and parsed into a Graph of nodes, edges, triggers and context. Before any save, validateContext
 * walks every path and checks that each operation's required context fields come from the
 * triggers, the edge conditions passed so far, or the operation's own context. Saves keep the
 * graph-to-behavior link rows in step through GraphBehaviorService in the same transaction.
 * matchBehavior finds the graphs a behavior triggers and keeps those with the highest priority.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Edge;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.common.dto.Node;
import cn.mirevo.scrm.weixin.recommend.common.dto.Op;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActivityStatus;
import cn.mirevo.scrm.weixin.recommend.common.utils.GraphSvgsUtils;
import cn.mirevo.scrm.weixin.recommend.common.utils.MatchUtils;
import cn.mirevo.scrm.weixin.recommend.dto.req.GraphModReq;
import cn.mirevo.scrm.weixin.recommend.service.GraphBehaviorService;
import cn.mirevo.scrm.weixin.recommend.service.GraphDefineService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.activity.entity.ActivityGraph;
import com.kuaike.scrm.dal.activity.entity.BehaviorConf;
import com.kuaike.scrm.dal.activity.entity.OpConf;
import com.kuaike.scrm.dal.activity.mapper.ActivityGraphMapper;
import com.kuaike.scrm.dal.activity.mapper.BehaviorConfMapper;
import com.kuaike.scrm.dal.activity.mapper.OpConfMapper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
public class GraphDefineServiceImpl implements GraphDefineService {
    private static final Logger log = LoggerFactory.getLogger(GraphDefineServiceImpl.class);

    @Autowired
    private ActivityGraphMapper graphMapper;

    @Autowired
    private BehaviorConfMapper behaviorConfMapper;

    @Autowired
    private OpConfMapper opConfMapper;

    @Autowired
    private GraphBehaviorService graphBehaviorService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addGraph(GraphModReq graphModReq) {
        log.info("add graph with param={}", graphModReq);
        // Request checks and context validation run before any write, so a rejected graph leaves
        // no rows; bizId and corpId come from the logged-in user, not from the request.
        graphModReq.validate();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        validateContext(graphModReq.getActGraph());
        ActivityGraph g = graphModReq.to(null);
        g.setBizId(userInfo.getBizId());
        g.setCorpId(userInfo.getCorpId());
        graphMapper.insertSelective(g);
        // Behavior links are written after the insert because they need g's id; an exception here
        // rolls the graph insert back too.
        graphBehaviorService.addBehaviors(g, graphModReq.getActGraph().filterBehaviorConfIds());
        return g.getId();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modGraph(GraphModReq graphModReq) {
        log.info("mod graph with param={}", graphModReq);
        Preconditions.checkArgument(graphModReq.getId() != null, "id is null!");
        graphModReq.validate();
        validateContext(graphModReq.getActGraph());
        ActivityGraph g = graphMapper.selectByPrimaryKey(graphModReq.getId());
        if (g == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "流程不存在");
        }
        // The request is applied onto the loaded row, and updateBehaviors uses this entity's biz
        // id and id to find the links it diffs.
        g = graphModReq.to(g);
        graphMapper.updateByPrimaryKeySelective(g);
        graphBehaviorService.updateBehaviors(g, graphModReq.getActGraph().filterBehaviorConfIds());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeStatus(int status, Long graphId) {
        log.info("change status with graphId={}, status={}", graphId, status);
        Preconditions.checkArgument(graphId != null, "graphId is null!");
        ActivityGraph graph = graphMapper.selectByPrimaryKey(graphId);
        if (graph == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "graph not exist");
        }
        // A new record holding only id and status is written, so the selective update changes just
        // the status.
        ActivityGraph record = new ActivityGraph();
        record.setId(graph.getId());
        // The int status is cast to byte before comparing, so only its low eight bits count.
        // Disable and delete are stored as asked; any other value recomputes the status from the
        // graph's time window.
        if ((byte) status == ActivityStatus.FORBBIDEN.getStatus()) {
            record.setGraphStatus(ActivityStatus.FORBBIDEN.getStatus());
        } else if ((byte) status == ActivityStatus.DELETE.getStatus()) {
            record.setGraphStatus(ActivityStatus.DELETE.getStatus());
        } else {
        //未删除 && 未被禁用
            if (graph.getPermanent() == 0) {
                Date now = new Date();
                if (graph.getBeginTime().after(now)) {
                    record.setGraphStatus(ActivityStatus.WAIT.getStatus());
                } else if (graph.getEndTime().after(now)) {
                    record.setGraphStatus(ActivityStatus.PROCESSING.getStatus());
                } else {
                    record.setGraphStatus(ActivityStatus.EXPIRED.getStatus());
                }
            } else {
                record.setGraphStatus(ActivityStatus.PROCESSING.getStatus());
            }
        }
        graphMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void del(Long id) {
        log.info("del graph with param={}", id);
        Preconditions.checkArgument(id != null, "id is null!");
        ActivityGraph g = graphMapper.selectByPrimaryKey(id);
        if (g == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "流程不存在");
        }
        // Only the graph row is deleted here; this method does not touch the behavior link rows.
        graphMapper.deleteByPrimaryKey(id);
    }

    @Override
    public boolean triggerMatch(ActivityGraph activityGraph, Behavior behavior) {
        // Parses the stored JSON on every call. The behavior conf is read only to check it exists,
        // and an unknown conf id throws, which inside matchBehavior ends the whole stream.
        Graph actGraph = JSONObject.parseObject(activityGraph.getActContent(), Graph.class);
        BehaviorConf conf = behaviorConfMapper.selectByPrimaryKey(behavior.getConfId());
        if (conf == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未知行为");
        }
        return MatchUtils.match(actGraph.getContext(), actGraph.getTriggers(), behavior);
    }

    @Override
    public List<ActivityGraph> matchBehavior(Behavior behavior) {
        Preconditions.checkArgument(behavior.getBizId() != null, "bizId is null!");
        Preconditions.checkArgument(behavior.getConfId() != null, "confId is null!");
        // The query is given biz id, conf id and the current time, and the JSON trigger match then
        // runs on each graph it returns.
        List<ActivityGraph> activityGraphs = graphMapper.queryList(behavior.getBizId(), behavior.getConfId(), new Date());
        List<ActivityGraph> result = activityGraphs.stream().filter(activityGraph -> triggerMatch(activityGraph, behavior))
                .collect(Collectors.toList());
        // Keeps every graph tied at the highest priority. Example: matched priorities 3, 5, 5 set
        // priority to 5 and return both graphs at 5; no matches leave it at -1 and return an empty
        // list.
        int priority = -1;
        for (ActivityGraph graph : result) {
            if (graph.getPriority() > priority) {
                priority = graph.getPriority();
            }
        }
        int finalPriority = priority;
        return result.stream().filter(activityGraph -> activityGraph.getPriority() == finalPriority)
                .collect(Collectors.toList());
    }

    @Override
    public String getGraphSvg(Long id) {
        Preconditions.checkArgument(id != null, "id is null!");
        ActivityGraph graph = graphMapper.selectByPrimaryKey(id);
        if (graph == null) {
            // An unknown id yields an empty string instead of an exception.
            return "";
        }
        Graph g = JSONObject.parseObject(graph.getActContent(), Graph.class);
        // Both conf tables are loaded whole and keyed by id, so GraphSvgsUtils can look up any op
        // or behavior conf the graph references.
        Map<Integer, OpConf> opConfMap = opConfMapper.selectAll().stream()
                .collect(Collectors.toMap(item -> item.getId(), Function.identity()));
        Map<Integer, BehaviorConf> bConfMap = behaviorConfMapper.selectAll().stream()
                .collect(Collectors.toMap(item -> item.getId(), Function.identity()));
        return GraphSvgsUtils.getGraphSvg(g, opConfMap, bConfMap);
    }

    public void validateContext(Graph actGraph) {
        //1.获取结点所使用到的上下文
        //2.所有边所使用到的上下文
        //3.根据边计算出所有路径
        //4.对每个所有路径进行校验
        Set<Integer> bConfIds = actGraph.filterBehaviorConfIds();
        Set<Integer> opConfIds = actGraph.filterOpConfIds();
        // Only the referenced confs are loaded; an id with no row is absent from the map and is
        // rejected later in getContextFields or getOpFields.
        Map<Integer, BehaviorConf> bMap = behaviorConfMapper.queryList(bConfIds).stream()
                .collect(Collectors.toMap(item -> item.getId(), Functions.identity()));
        Map<Integer, OpConf> opMap = opConfMapper.queryList(opConfIds).stream()
                .collect(Collectors.toMap(item -> item.getId(), Function.identity()));
        List<List<Integer>> pathList = Graph.caculeAllpath(actGraph);
        Map<Integer, Node> nodeMap = actGraph.getNodes().stream().collect(Collectors.toMap(item -> item.getId(), Function.identity()));
        // Edges are indexed by from-node, then to-node, so the edge between two consecutive path
        // nodes takes two lookups.
        Map<Integer, Map<Integer, Edge>> edgeMap = actGraph.getEdges().stream().collect
                (Collectors.groupingBy(item -> item.getFromNodeId(), Collectors.toMap(item -> item.getToNodeId(), Function.identity())));
        // Each path starts a fresh field set holding the trigger fields, so context gained on one
        // path never counts for another.
        for (List<Integer> path : pathList) {
            //判断各结点是否合法
            Set<String> contextFields = Sets.newHashSet();
            //add triggerContext
            contextFields.addAll(getContextFields(actGraph.getTriggers(), bMap));
            //第一个节点即为开始节点，最后一个节点为结束节点
            for (int i = 0; i < path.size() - 1; i++) {
                // Fields accumulate along the path: before node i is checked, the conditions on
                // the edge from node i-1 are added. The loop stops before the last node, so the
                // end node's ops are not checked. Example: path [1, 4, 7] checks node 1 with
                // trigger fields only, then node 4 with those plus the fields of edge 1->4.
                if (i > 0) {
                    Edge edge = edgeMap.get(path.get(i - 1)).get(path.get(i));
                    contextFields.addAll(getContextFields(edge.getConditions(), bMap));
                }
                Node actNode = nodeMap.get(path.get(i));
                validate(contextFields, actNode, opMap);
            }
        }
    }

    /**
     * 校验结点的合法性
     *
     * @param contextFields
     * @param actNode
     */
    private void validate(Set<String> contextFields, Node actNode, Map<Integer, OpConf> opMap) {
        // For each op, the needed fields minus what the path provides minus the op's own context
        // keys must leave nothing. Example: needs {userId, orderId}, path gives {userId}, op
        // context has key orderId, so the op passes; without that key the error lists [orderId].
        for (Op op : actNode.getOps()) {
            Set<String> opFields = getOpFields(op.getConfId(), opMap);
            // getOpFields builds a fresh set on each call, so removing from it leaves the op
            // conf's string untouched.
            opFields.removeAll(contextFields);
            if (op.getContext() != null) {
                opFields.removeAll(op.getContext().keySet());
            }
            if (CollectionUtils.isNotEmpty(opFields)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "操作依赖的上下文不存在" + opFields);
            }
        }
    }

    /**
     * 获取一组条件所依赖的所有上下文
     *
     * @param conditions
     */
    private Set<String> getContextFields(List<Condition> conditions, Map<Integer, BehaviorConf> bMap) {
        Set<String> result = Sets.newHashSet();
        // Unions the comma-split field lists of every condition's behavior conf; an empty
        // condition list gives an empty set.
        for (Condition actCondition : conditions) {
            BehaviorConf conf = bMap.get(actCondition.getBehaviorConfId());
            if (conf == null) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "行为不存在，行为类型" + actCondition.getBehaviorConfId());
            }
            // StringUtils.split drops empty tokens, so "a,,b" gives [a, b].
            String[] fields = StringUtils.split(conf.getContextFields(), ",");
            for (String field : fields) {
                result.add(field);
            }
        }
        return result;
    }

    /**
     * 获取操作所依赖的上下文
     *
     * @param opConfId
     */
    private Set<String> getOpFields(Integer opConfId, Map<Integer, OpConf> opMap) {
        Set<String> result = Sets.newHashSet();
        // An op conf id missing from opMap has no stored row, and the save is rejected.
        OpConf opConf = opMap.get(opConfId);
        if (opConf == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "操作不存在，行为类型" + opConfId);
        }
        String[] fields = StringUtils.split(opConf.getContextFields(), ",");
        for (String field : fields) {
            result.add(field);
        }
        return result;
    }

    /**
     * 获取行为中存在的上下文
     *
     * @param behaviorConf
     */
    private Set<String> getBehaviorFields(BehaviorConf behaviorConf) {
        Set<String> result = Sets.newHashSet();
        // Same comma split as getOpFields, taken straight from the given conf with no map lookup.
        String[] fields = StringUtils.split(behaviorConf.getContextFields(), ",");
        for (String field : fields) {
            result.add(field);
        }
        return result;
    }
}
