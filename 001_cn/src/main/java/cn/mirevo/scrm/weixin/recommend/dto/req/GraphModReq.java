/*
 * Request body for creating or modifying an activity graph. Validate checks required fields and
 * the graph; to then copies fields onto an ActivityGraph entity, storing the graph as JSON, a
 * comma-wrapped trigger list and a time-derived status. Run validate first, since to dereferences
 * actGraph and, when permanent is 0, beginTime and endTime.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActivityStatus;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.kuaike.scrm.dal.activity.entity.ActivityGraph;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 活动图创建修改
 */
@lombok.Data
public class GraphModReq implements Serializable {
    private static final long serialVersionUID = -3948721333034224805L;

    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Long id;
    private Long bizId;
    private Graph actGraph;
    private Date beginTime;
    private Date endTime;
    private Date expiredTime;
    private int permanent;      // 是否长期活动
    private int repeatable;    // 是否可重复参与
    private int priority;
    private int activityMode;   // 活动模式
    private Long activityPeriodTime;  //活动有效期间

    /**
     * Begin and end times are required only when permanent is 0; bizId is always required, and
     * graph checks are left to Graph.validateGraph.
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
     * Fills the given entity, or a new one when null, overwriting every mapped field including id.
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

        // Each id is followed by a comma after a leading one, e.g. triggers 3 and 7 give ",3,7,"
        // and no triggers give ",".
        StringBuilder sb = new StringBuilder();
        sb.append(',');
        for (Condition condition : actGraph.getTriggers()) {
            sb.append(condition.getBehaviorConfId()).append(',');
        }
        graph.setTriggerBehaviors(sb.toString());

        // Not yet begun is WAIT; before endTime is PROCESSING; past endTime it is EXPIRED only
        // when expiredTime has also passed, otherwise still PROCESSING.
        if (permanent == 0) {
            Date now = new Date();
            if (beginTime.after(now)){
                graph.setGraphStatus(ActivityStatus.WAIT.getStatus());
            } else if (endTime.after(now)) {
                graph.setGraphStatus(ActivityStatus.PROCESSING.getStatus());
            } else if (expiredTime != null && expiredTime.before(now)) {
                graph.setGraphStatus(ActivityStatus.EXPIRED.getStatus());
            } else {
                graph.setGraphStatus(ActivityStatus.PROCESSING.getStatus());
            }
        } else if (permanent == 1) {
            graph.setGraphStatus(ActivityStatus.PROCESSING.getStatus());
        }
        return graph;
    }
}
