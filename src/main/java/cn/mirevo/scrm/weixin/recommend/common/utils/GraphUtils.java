package cn.mirevo.scrm.weixin.recommend.common.utils;

import java.util.ArrayList;

import cn.mirevo.scrm.weixin.recommend.RecommendConf;
import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Edge;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.dto.BehaviorMatchResult;

public final class GraphUtils {

    private GraphUtils() {
    }

    /**
     * Moves a graph on by one behaviour. Not yet started: a matching trigger reaches the start node.
     * Started: the first edge out of the nearest node whose conditions the behaviour meets; an AND
     * edge keeps the conditions met so far and reaches its node (result's node) only when all are
     * met. Null when nothing matches.
     */
    public static BehaviorMatchResult match(Graph graph, Behavior behavior) {
        BehaviorMatchResult result = new BehaviorMatchResult();
        if (graph.getNearestNodeId() == null) {
            if (!MatchUtils.match(graph.getContext(), graph.getTriggers(), behavior)) {
                return null;
            }
            result.setToId(graph.getStartNodeId());
            result.setNode(graph.getNode(graph.getStartNodeId()));
            return result;
        }
        for (Edge edge : graph.filterEdges(graph.getNearestNodeId())) {
            Condition met = edge.getConditions().stream()
                    .filter(c -> MatchUtils.match(graph.getContext(), c, behavior)).findFirst().orElse(null);
            if (met == null) {
                continue;
            }
            result.setFromId(edge.getFromNodeId());
            result.setToId(edge.getToNodeId());
            if (edge.getConditionRelation() == RecommendConf.AND_RELATION) {
                if (edge.getMatchConditions() == null) {
                    edge.setMatchConditions(new ArrayList<>());
                    edge.setMatchBehaviors(new ArrayList<>());
                }
                if (!edge.getMatchConditions().contains(met)) {
                    edge.getMatchConditions().add(met);
                    edge.getMatchBehaviors().add(behavior);
                }
                if (!edge.getMatchConditions().containsAll(edge.getConditions())) {
                    return result;
                }
            }
            result.setNode(graph.getNode(edge.getToNodeId()));
            return result;
        }
        return null;
    }
}
