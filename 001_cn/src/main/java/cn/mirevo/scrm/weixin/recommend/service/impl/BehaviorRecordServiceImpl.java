/*
 * Persists behaviors as BehaviorRecord rows and looks records up by id. addBehavior stores the
 * behavior's fields, with its context as JSON, and writes the record id back onto the behavior so
 * later match and op rows can refer to it. queryRecordMap turns a batch lookup into an id-keyed
 * map.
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
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addBehavior(Behavior behavior) {
        // bizId and confId are required: a missing one throws IllegalArgumentException before any
        // insert.
        Preconditions.checkArgument(behavior.getBizId() != null, "bizId is null!");
        Preconditions.checkArgument(behavior.getConfId() != null, "confId is null!");
        BehaviorRecord behaviorRecord = new BehaviorRecord();
        behaviorRecord.setBizId(behavior.getBizId());
        behaviorRecord.setCorpId(behavior.getCorpId());
        behaviorRecord.setConfId(behavior.getConfId());
        behaviorRecord.setObjectId(behavior.getObjectId());
        behaviorRecord.setBehaviorTime(behavior.getBehaviorTime());
        behaviorRecord.setBehaviorContext(JSONObject.toJSONString(behavior.getContext()));
        this.behaviorRecordMapper.insertSelective(behaviorRecord);
        // The id is read from the record after insertSelective and copied onto the behavior.
        behavior.setId(behaviorRecord.getId());
    }

    @Override
    public Map<Long, BehaviorRecord> queryRecordMap(final Collection<Long> recordIds) {
        // A null or empty id collection returns a new empty map without querying.
        if (CollectionUtils.isEmpty(recordIds)) {
            return Maps.newHashMap();
        }
        // Ids with no row are absent from the map; Collectors.toMap rejects duplicate ids.
        return behaviorRecordMapper.queryBehaviorList(recordIds).stream().collect(Collectors.toMap(BehaviorRecord::getId, Function.identity()));
    }
}
