/*
 * Carries a request to create or modify an activity graph, checks its required fields and copies
 * them onto an ActivityGraph entity. to() reads actGraph and, when permanent is 0, beginTime and
 * endTime, which validate() requires to be set.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActivityStatus;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.kuaike.scrm.dal.activity.entity.ActivityGraph;

import lombok.Data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@Data
public class GraphModReq implements Serializable {

    private static final long serialVersionUID = -3948721333034224805L;
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Long id;
    private Long bizId;
    private Graph actGraph;
    private Date beginTime;
    private Date endTime;
    private Date expiredTime;
    private int permanent;
    private int repeatable;
    private int priority;
    private int activityMode;
    private Long activityPeriodTime;

    /**
     * A permanent value of 0 marks a time-bounded graph, so both bounds are required; other values
     * skip the time check.
     */
    public void validate() {
        if (permanent == 0) {
            Preconditions.checkArgument(beginTime != null, "beginTime is null!");
            Preconditions.checkArgument(endTime != null, "endTime is null!");
        }
        Preconditions.checkArgument(bizId != null, "bizId is null!");
        Graph.validateGraph(actGraph);
    }

    /**
     * Fills the given entity, or a new one when null, in place and returns it, so fields not set
     * here keep their values.
     */
    public ActivityGraph to(ActivityGraph graph) {
        if (graph == null) {
            graph = new ActivityGraph();
        }
        graph.setId(id);
        graph.setBizId(bizId);
        graph.setPermanent(permanent);
        graph.setPriority(priority);
        graph.setBeginTime(beginTime);
        graph.setEndTime(endTime);
        graph.setActivityEffectivePeriod(activityPeriodTime);
        graph.setActContent(JSONObject.toJSONString(actGraph));
        graph.setRepeatable(repeatable);
        graph.setActivityMode(activityMode);
        // Trigger behavior ids are joined with a leading and trailing comma: ids 3 and 7 give
        // ",3,7,", and no triggers give ",".
        StringBuilder sb = new StringBuilder();
        sb.append(",");
        for (Condition condition: actGraph.getTriggers()) {
            sb.append(condition.getBehaviorConfId()).append(",");
        }
        graph.setTriggerBehaviors(sb.toString());
        // A begin time in the future gives WAIT and a time before the end gives PROCESSING; after
        // the end, the status is EXPIRED only if expiredTime is set and already past, otherwise
        // PROCESSING. A permanent value of 1 gives PROCESSING, and any other value leaves the
        // status unchanged.
        if (permanent == 0) {
            Date now = new Date();
            if (beginTime.after(now)) {
                graph.setGraphStatus(ActivityStatus.WAIT.getStatus());
            } else if (endTime.after(now)) {
                graph.setGraphStatus(ActivityStatus.PROCESSING.getStatus());
            } else {
                if (expiredTime != null && expiredTime.before(now)) {
                    graph.setGraphStatus(ActivityStatus.EXPIRED.getStatus());
                } else {
                    graph.setGraphStatus(ActivityStatus.PROCESSING.getStatus());
                }
            }
        } else if (permanent == 1) {
            graph.setGraphStatus(ActivityStatus.PROCESSING.getStatus());
        }
        return graph;
    }
}
