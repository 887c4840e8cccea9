/*
 * Persists incoming behaviors as BehaviorRecord rows and hands the new row id back on the
 * behavior, and looks records up by id in bulk.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.service.BehaviorRecordService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.kuaike.scrm.dal.activity.entity.BehaviorRecord;
import com.kuaike.scrm.dal.activity.mapper.BehaviorRecordMapper;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BehaviorRecordServiceImpl implements BehaviorRecordService {
    @Autowired
    private BehaviorRecordMapper behaviorRecordMapper;
    
    /**
     * Requires bizId and confId; otherwise Guava throws IllegalArgumentException before any
     * insert. The context map is stored as a JSON string.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addBehavior(Behavior behavior) {
        Preconditions.checkArgument(behavior.getBizId() != null, "bizId is null!");
        Preconditions.checkArgument(behavior.getConfId() != null, "confId is null!");
        BehaviorRecord record = new BehaviorRecord();
        record.setBizId(behavior.getBizId());
        record.setCorpId(behavior.getCorpId());
        record.setConfId(behavior.getConfId());
        record.setObjectId(behavior.getObjectId());
        record.setBehaviorTime(behavior.getBehaviorTime());
        record.setBehaviorContext(JSONObject.toJSONString(behavior.getContext()));
        
        this.behaviorRecordMapper.insertSelective(record);
        
        // Copies the record id onto the caller's behavior; match and op records written afterwards
        // take it from behavior.getId().
        behavior.setId(record.getId());
        
        return;
    }

    /**
     * Returns records keyed by id; a null or empty input returns an empty map without querying.
     * Duplicate ids in the result would make toMap throw IllegalStateException.
     */
    @Override
    public Map<Long, BehaviorRecord> queryRecordMap(Collection<Long> recordIds) {
        if(CollectionUtils.isEmpty(recordIds)) {
            return Maps.newHashMap();
        }
        
        return behaviorRecordMapper.queryBehaviorList(recordIds).stream().collect(Collectors.toMap(item -> item.getId(), Function.identity()));
    }

}
