/*
 * Keeps the link rows between an activity graph and the behavior configurations it uses. Adding
 * writes one row per conf id in a single batch. Updating reads the ids already linked, deletes the
 * ones no longer wanted and adds the new ones, all inside one transaction.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.service.GraphBehaviorService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.scrm.dal.activity.entity.ActivityGraph;
import com.kuaike.scrm.dal.activity.entity.GraphBehavior;
import com.kuaike.scrm.dal.activity.mapper.GraphBehaviorMapper;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GraphBehaviorServiceImpl implements GraphBehaviorService {

    @Autowired
    GraphBehaviorMapper graphBehaviorMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addBehaviors(ActivityGraph graph, Set<Integer> confIds) {
        // A null or empty set writes nothing, so no empty batch reaches the mapper.
        if (CollectionUtils.isNotEmpty(confIds)) {
            List<GraphBehavior> behaviors = Lists.newArrayList();
            for (Integer confId : confIds) {
                GraphBehavior gb = new GraphBehavior();
                // Each row copies graph id, biz id and corp id from the graph, so the graph must
                // already hold its id; addGraph inserts the graph before calling here.
                gb.setGraphId(graph.getId());
                gb.setBizId(graph.getBizId());
                gb.setCorpId(graph.getCorpId());
                gb.setConfId(confId);
                behaviors.add(gb);
            }
            graphBehaviorMapper.batchInsert(behaviors);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateBehaviors(ActivityGraph graph, Set<Integer> confIds) {
        List<Integer> existIds = graphBehaviorMapper.queryBehaviors(graph.getBizId(), graph.getId());
        // Works on a copy so existIds stays whole for the second diff. Example: existing {1,2,3}
        // and wanted {2,3,4} leave the copy as {1}, which is deleted, and wanted as {4}, which is
        // added.
        List<Integer> copyIds = Lists.newArrayList(existIds);
        //删除已移除的行为
        copyIds.removeAll(confIds);
        if (CollectionUtils.isNotEmpty(copyIds)) {
            graphBehaviorMapper.batchDel(graph.getBizId(), graph.getId(), copyIds);
        }
        //新的行为新增
        confIds.removeAll(existIds);
        // confIds is the caller's set and has just lost every already-linked id, so the caller
        // sees it shrunk after this call.
        if (CollectionUtils.isNotEmpty(confIds)) {
            addBehaviors(graph, confIds);
        }
    }

    @Override
    public void delBehaviors(Long bizId, Long graphId) {
        Preconditions.checkArgument(bizId != null, "bizId is null!");
        Preconditions.checkArgument(graphId != null, "graphId is null!");
    }
}
