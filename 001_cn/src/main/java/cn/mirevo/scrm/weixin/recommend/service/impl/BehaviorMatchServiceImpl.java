/*
 * Records which behavior record moved which activity of a graph from one node to another, and
 * loads those records back per activity. Adding writes one row in its own transaction; querying
 * builds an example entity holding only the activity id.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.service.BehaviorMatchService;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.dal.activity.entity.BehaviorMatch;
import com.kuaike.scrm.dal.activity.mapper.BehaviorMatchMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BehaviorMatchServiceImpl implements BehaviorMatchService {

    @Autowired
    BehaviorMatchMapper behaviorMatchMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addBahaviorMatch(Long bizId, String corpId, Long recordId, Integer confId, String objectId,
                                 Long graphId, Long activityId, int fromId, int toId) {
        BehaviorMatch match = new BehaviorMatch();

        match.setBizId(bizId);
        match.setCorpId(corpId);
        match.setRecordId(recordId);
        match.setConfId(confId);
        match.setObjectId(objectId);
        match.setGraphId(graphId);
        match.setActivityId(activityId);
        match.setFromId(fromId);
        match.setToId(toId);

        behaviorMatchMapper.insertSelective(match);
    }

    @Override
    public List<BehaviorMatch> matchRecord(Long activityId) {
        // A null activityId throws IllegalArgumentException, because a null field in the example
        // entity would not narrow the select.
        Preconditions.checkArgument(activityId != null, "activityId is null!");
        BehaviorMatch match = new BehaviorMatch();
        match.setActivityId(activityId);
        return behaviorMatchMapper.select(match);
    }

}
