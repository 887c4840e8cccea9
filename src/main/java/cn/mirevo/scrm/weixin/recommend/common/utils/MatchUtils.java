/*
 * Decides whether a behaviour satisfies graph conditions: the condition's behaviour config id must
 * equal the behaviour's, and every expression must hold over the graph context merged with the
 * behaviour's own context.
 */
package cn.mirevo.scrm.weixin.recommend.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;

public final class MatchUtils {

    private MatchUtils() {
    }

    /** Whether one of the conditions is of the behaviour's kind and all its expressions hold. */
    public static boolean match(Map<String, String> graphContext, List<Condition> conditions, Behavior behavior) {
        return conditions != null && conditions.stream().anyMatch(c -> match(graphContext, c, behavior));
    }

    public static boolean match(Map<String, String> graphContext, Condition condition, Behavior behavior) {
        // A behaviour without a conf id never matches anything.
        if (behavior.getConfId() == null || condition.getBehaviorConfId() != behavior.getConfId()) {
            return false;
        }
        // A fresh map leaves both source maps untouched. Behaviour values are put in last, so with
        // graph {a=1} and behaviour {a=2} the expressions see a=2.
        Map<String, String> context = new HashMap<>();
        if (graphContext != null) {
            context.putAll(graphContext);
        }
        if (behavior.getContext() != null) {
            context.putAll(behavior.getContext());
        }
        // Null expressions, or an empty list, accept any behaviour of the right kind.
        return condition.getExps() == null || condition.getExps().stream().allMatch(exp -> exp.match(context));
    }
}
