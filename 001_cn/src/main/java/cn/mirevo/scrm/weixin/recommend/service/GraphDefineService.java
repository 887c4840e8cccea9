/*
 * Manages activity graph definitions through creation, edit, status change and deletion, and
 * matches incoming Behaviors against them. triggerMatch tests one graph while matchBehavior
 * returns the graphs found for a behavior.
 */
package cn.mirevo.scrm.weixin.recommend.service;

import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.dto.req.GraphModReq;

import com.kuaike.scrm.dal.activity.entity.ActivityGraph;

import java.util.List;

public interface GraphDefineService {

    Long addGraph(GraphModReq dto);

    void modGraph(GraphModReq dto);

    void changeStatus(int status, Long id);

    void del(Long id);

    boolean triggerMatch(ActivityGraph define, Behavior behavior);

    List<ActivityGraph> matchBehavior(Behavior behavior);

    /**
     * Returns the graph's SVG markup as a String.
     */
    String getGraphSvg(Long defineId);
}
