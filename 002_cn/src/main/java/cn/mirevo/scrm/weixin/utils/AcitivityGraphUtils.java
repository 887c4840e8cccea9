/*
 * Static factories for an activity graph: Nodes carry lists of Ops, and Edges link node ids under
 * Conditions built from Expressions. The methods share no state. Callers build from the inside
 * out: expressions, then conditions, then edges.
 */
package cn.mirevo.scrm.weixin.utils;

import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Edge;
import cn.mirevo.scrm.weixin.recommend.common.dto.Expression;
import cn.mirevo.scrm.weixin.recommend.common.dto.Node;
import cn.mirevo.scrm.weixin.recommend.common.dto.Op;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class AcitivityGraphUtils {

    /**
     * The ops list is handed to the node as given.
     */
    public static Node buildNode(int nodeId, List<Op> ops) {
        Node node = new Node();
        node.setId(nodeId);
        node.setOps(ops);
        return node;
    }

    /**
     * The varargs expressions are collected into a new ArrayList. Calling with no expressions
     * yields an empty list, not null.
     */
    public static Condition buildCondition(int behaviorConfId, Expression...expression) {
        Condition condition = new Condition();
        condition.setBehaviorConfId(behaviorConfId);
        condition.setExps(Lists.newArrayList(expression));
        return condition;
    }

    /**
     * The op code is a plain int whose meaning is set by whoever reads the Expression.
     */
    public static Expression buildExp(String field, int op, List<String> values) {
        Expression expression = new Expression();
        expression.setField(field);
        expression.setOp(op);
        expression.setValues(values);
        return expression;
    }

    /**
     * 构建action配置实例
     * @param opConfId actionId
     * @param context context
     */
    public static Op buildOp(int opConfId, Map<String,String> context) {
        Op op = new Op();
        op.setConfId(opConfId);
        op.setContext(context);
        return op;
    }

    /**
     * 构建事件关联关系
     * @param fromNodeId 起点
     * @param toNodeId 终点
     * @param conditionRelation 连线关系
     * @param conditions 用户行为实例
     */
    public static Edge buildEdge(int fromNodeId, int toNodeId, int conditionRelation, Condition...conditions) {
        // The from and to ids are not checked against any built Node. Conditions are gathered into
        // a new list, and conditionRelation is stored unchanged for the graph's reader to combine
        // them.
        Edge edge = new Edge();
        edge.setFromNodeId(fromNodeId);
        edge.setToNodeId(toNodeId);
        edge.setConditionRelation(conditionRelation);
        edge.setConditions(Lists.newArrayList(conditions));
        return edge;
    }



}
