/*
 * Holds a behaviour graph: triggers enter it at startNodeId, and edges out of nearestNodeId carry
 * the conditions that move it on. It offers node and edge lookup, the sets of behaviour and op
 * config ids it uses, structural validation, and enumeration of every start-to-end path. All
 * lookups are linear scans over the lists, and null lists read as empty.
 */
package cn.mirevo.scrm.weixin.recommend.common.dto;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A behaviour graph as stored in an activity graph's or activity's content: triggers start it at
 * startNodeId, edges lead on from the nearest node reached, context gathers the behaviours' fields.
 */
@Data
public class Graph implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer startNodeId;
    /**
     * Null until the graph has been entered. GraphUtils.match reads null as not started and then
     * tests the triggers instead of the edges.
     */
    private Integer nearestNodeId;
    private List<Condition> triggers;
    private List<Node> nodes;
    private List<Edge> edges;
    /**
     * Graph-wide fields. MatchUtils merges them under a behaviour's own context, so the
     * behaviour's value wins on a shared key.
     */
    private Map<String, String> context;
    /** RecommendConf OR_RELATION / AND_RELATION */
    private Integer conditionRelation;

    /**
     * Returns the first node whose id equals nodeId by Objects.equals. It returns null when nodes
     * is null or nothing matches.
     */
    public Node getNode(Integer nodeId) {
        return nodes == null ? null : nodes.stream().filter(n -> Objects.equals(n.getId(), nodeId)).findFirst().orElse(null);
    }

    /**
     * Returns a new list each time, so callers may change it. A null fromNodeId yields an empty
     * list, because the filter rejects every edge.
     */
    public List<Edge> filterEdges(Integer fromNodeId) {
        return edges == null ? new ArrayList<>() : edges.stream()
                .filter(e -> fromNodeId != null && e.getFromNodeId() == fromNodeId).collect(Collectors.toList());
    }

    /**
     * Joins the conditions of all edges leaving the node, in edge order. A condition shared by two
     * edges appears twice.
     */
    public List<Condition> filterConditions(Integer fromNodeId) {
        List<Condition> result = new ArrayList<>();
        filterEdges(fromNodeId).forEach(e -> result.addAll(e.getConditions()));
        return result;
    }

    /**
     * False both for a null id and for a node with no outgoing edge.
     */
    public boolean hasNextNode(Integer nodeId) {
        return !filterEdges(nodeId).isEmpty();
    }

    /**
     * The LinkedHashSet drops repeats and keeps first-seen order, triggers first and then edge
     * conditions. For triggers {3} and edges with {5, 3}, the result is [3, 5].
     */
    public Set<Integer> filterBehaviorConfIds() {
        Set<Integer> result = new LinkedHashSet<>();
        if (triggers != null) {
            triggers.forEach(c -> result.add(c.getBehaviorConfId()));
        }
        if (edges != null) {
            edges.forEach(e -> e.getConditions().forEach(c -> result.add(c.getBehaviorConfId())));
        }
        return result;
    }

    /**
     * Nodes whose ops list is null are skipped; the ids keep first-seen order without repeats.
     */
    public Set<Integer> filterOpConfIds() {
        Set<Integer> result = new LinkedHashSet<>();
        if (nodes != null) {
            nodes.stream().filter(n -> n.getOps() != null).forEach(n -> n.getOps().forEach(op -> result.add(op.getConfId())));
        }
        return result;
    }

    /** A start node among the nodes, and edges only between nodes. */
    public static void validateGraph(Graph graph) {
        // A null graph, a missing start id or a start id matching no node all fail here, before
        // any edge is checked.
        if (graph == null || graph.getNode(graph.getStartNodeId()) == null) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "活动图缺少开始结点");
        }
        // Each edge must start and end at a node that exists, or the whole graph is rejected.
        if (graph.getEdges() != null && graph.getEdges().stream()
                .anyMatch(e -> graph.getNode(e.getFromNodeId()) == null || graph.getNode(e.getToNodeId()) == null)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "活动图的边指向不存在的结点");
        }
    }

    /** Every path of node ids from the start node to a node with no edge out. */
    public static List<List<Integer>> caculeAllpath(Graph graph) {
        List<List<Integer>> paths = new ArrayList<>();
        List<Integer> path = new ArrayList<>();
        path.add(graph.getStartNodeId());
        walk(graph, path, paths);
        return paths;
    }

    private static void walk(Graph graph, List<Integer> path, List<List<Integer>> paths) {
        List<Edge> next = graph.filterEdges(path.get(path.size() - 1));
        if (next.isEmpty()) {
            // Stores a copy, because path keeps changing as the walk backtracks.
            paths.add(new ArrayList<>(path));
        }
        for (Edge edge : next) {
            // This check is what stops cycles from recursing forever.
            if (!path.contains(edge.getToNodeId())) {
                path.add(edge.getToNodeId());
                walk(graph, path, paths);
                // Backtracks so the next sibling edge starts from the same prefix.
                path.remove(path.size() - 1);
            }
        }
    }
}
