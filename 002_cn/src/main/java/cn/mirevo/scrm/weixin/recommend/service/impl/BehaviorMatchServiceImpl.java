/*
 * Persists and looks up behavior match records. Each record ties a behavior record and
 * configuration to a business, corp, object, graph and activity, along with from and to ids.
 * Records for one activity are fetched by querying with an example entity that has only activityId
 * set.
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

    /**
     * Builds the record directly from the arguments and inserts it selectively, inside a
     * transaction that rolls back on any exception.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addBahaviorMatch(Long bizId, String corpId, Long recordId, Integer confId,
                                 String objectId, Long graphId, Long activityId, int fromId, int toId) {
        BehaviorMatch record = new BehaviorMatch();
        record.setBizId(bizId);
        record.setCorpId(corpId);
        record.setRecordId(recordId);
        record.setConfId(confId);
        record.setObjectId(objectId);
        record.setGraphId(graphId);
        record.setActivityId(activityId);
        record.setFromId(fromId);
        record.setToId(toId);
        behaviorMatchMapper.insertSelective(record);
    }

    /**
     * Rejects a null activity id with IllegalArgumentException; otherwise it returns every match
     * row carrying that activity id.
     */
    @Override
    public List<BehaviorMatch> matchRecord(Long activityId) {
        Preconditions.checkArgument(activityId != null, "activityId is null!");
        BehaviorMatch record = new BehaviorMatch();
        record.setActivityId(activityId);
        return behaviorMatchMapper.select(record);
    }
}
