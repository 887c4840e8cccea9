/*
 * Writes and reads operation records. It inserts a record, updates its status and error message
 * when a callback reports the outcome, and builds per-day and per-graph statistics and paged log
 * listings from the record mapper. Each statistic merges two mapper maps, one of counts and one of
 * frequencies, with 0 for a missing key.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.dto.StatisticDayDto;
import cn.mirevo.scrm.weixin.recommend.dto.req.StatisticReqDto;
import cn.mirevo.scrm.weixin.recommend.dto.resp.GraphStatisticRespDto;
import cn.mirevo.scrm.weixin.recommend.dto.resp.OpLogRespDto;
import cn.mirevo.scrm.weixin.recommend.service.OpRecordService;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.activity.dto.OpLog;
import com.kuaike.scrm.dal.activity.entity.OpRecord;
import com.kuaike.scrm.dal.activity.mapper.OpRecordMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpRecordServiceImpl implements OpRecordService {
    private static final Logger log = LoggerFactory.getLogger(OpRecordServiceImpl.class);
    @Autowired
    OpRecordMapper opRecordMapper;

    @Override
    public Long insert(OpRecord opRecord) {
        opRecordMapper.insertSelective(opRecord);
        // The id is read from the entity after insertSelective, so the caller gets whatever id the
        // insert left on it.
        return opRecord.getId();
    }

    @Override
    public void callBack(Long recordId, int opStatus, String errMsg) {
        log.info("callback with recordId={}, opStatus={}, errMsg={}", recordId, opStatus, errMsg);
        Preconditions.checkArgument(recordId != null, "recordId is null!");
        // The record is read first only so that an unknown id fails with a business error instead
        // of updating nothing.
        OpRecord opRecord = opRecordMapper.selectByPrimaryKey(recordId);
        if (opRecord == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "record us null!");
        }
        // A fresh record carrying only id, status and message keeps the selective update away from
        // the other columns.
        OpRecord record = new OpRecord();
        record.setId(recordId);
        record.setOpStatus(opStatus);
        record.setErrorMsg(errMsg);
        opRecordMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public List<StatisticDayDto> statistics(String bizId, Long graphId, Integer beginDay, Integer endDay, Integer behaviorConfId) {
        log.info("statistic with bizId={}, graphId={}, beginDay={}, endDay={}, behaviorConfId={}", bizId, graphId, beginDay, endDay, behaviorConfId);
        Preconditions.checkArgument(bizId != null, "bizId is null!");
        Preconditions.checkArgument(graphId != null, "graphId is null!");
        Preconditions.checkArgument(beginDay != null, "beginDay is null!");
        Preconditions.checkArgument(endDay != null, "endDay is null!");
        // Output follows the day list from getDays, one entry per day, so days with no records
        // still appear with zero counts. Example: days d1, d2, d3 and numMap {d2: 4} give counts
        // 0, 4, 0. behaviorConfId is not checked and is passed on as given, null included.
        List<Integer> days = StatisticReqDto.getDays(beginDay, endDay);
        Map<Integer, Integer> numMap = opRecordMapper
                .numMap(bizId, graphId, beginDay, endDay, behaviorConfId);
        Map<Integer, Integer> frequencyMap = opRecordMapper
                .frequencyMap(bizId, graphId, beginDay, endDay, behaviorConfId);
        List<StatisticDayDto> results = Lists.newArrayList();
        for (Integer day : days) {
            StatisticDayDto dto = new StatisticDayDto(day,
                    numMap.getOrDefault(day, 0), frequencyMap.getOrDefault(day, 0));
            results.add(dto);
        }
        return results;
    }

    @Override
    public OpLogRespDto opLogs(StatisticReqDto params) {
        log.info("query op logs with params={}", params);
        Preconditions.checkArgument(params.getBizId() != null, "bizId is null!");
        Preconditions.checkArgument(params.getGraphId() != null, "graphId is null!");
        Preconditions.checkArgument(params.getBeginDay() > 0, "beginDay is null!");
        Preconditions.checkArgument(params.getEndDay() > 0, "endDay is null!");
        PageDto pageDto = params.getPageDto();
        List<OpLog> logs = opRecordMapper
                .queryLogs(params.getBizId(), params.getGraphId(), params.getBeginDay(), params.getEndDay(), params.getObjectId(),
                        params.getOpStatus(), params.getFuzzyMatchContext(), pageDto);
        // A null page skips the count query; otherwise the page's current count and total are
        // filled in on the same object returned to the caller.
        if (pageDto != null) {
            pageDto.setCurPageCount(logs.size());
            pageDto.setCount(opRecordMapper.countLogs(params.getBizId(),
                    params.getGraphId(), params.getBeginDay(), params.getEndDay(), params.getObjectId(),
                    params.getOpStatus(), params.getFuzzyMatchContext()));
        }
        // Each log's two JSON strings are parsed into string-to-string maps so the response
        // carries structured context.
        logs.forEach(opLog -> {
            opLog.setBehaviorContext(JSONObject.parseObject(opLog.getBehaviorContextStr(),
                    new TypeReference<Map<String, String>>() {
                    }));
            opLog.setOpContext(JSONObject.parseObject(opLog.getOpContextStr(),
                    new TypeReference<Map<String, String>>() {
                    }));
        });
        OpLogRespDto result = new OpLogRespDto();
        result.setOpLogs(logs);
        result.setPageDto(pageDto);
        return result;
    }

    @Override
    public List<GraphStatisticRespDto> graphStatistics(String bizId, List<Long> graphIds) {
        log.info("statistic graph info with bizId={}, graphIds={}", bizId, graphIds);
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(graphIds), "graphIds empty");
        Map<Long, Integer> numMap = opRecordMapper.graphNumMap(bizId, graphIds);
        // When no graph has a count, an empty list is returned before the frequency query runs.
        if (MapUtils.isEmpty(numMap)) {
            return Collections.emptyList();
        }
        Map<Long, Integer> frequencyMap = opRecordMapper.graphFrequencyMap(bizId, graphIds);
        List<GraphStatisticRespDto> result = Lists.newArrayList();
        // Iterates numMap's keys, so only graphs with a count appear, in the map's own order.
        // getOrDefault on numMap always finds its key, and a missing frequency becomes 0.
        for (Long graphId : numMap.keySet()) {
            GraphStatisticRespDto dto = new GraphStatisticRespDto();
            Integer num = numMap.getOrDefault(graphId, 0);
            Integer frequency = frequencyMap.getOrDefault(graphId, 0);
            dto.setFrequency(frequency);
            dto.setGraphId(graphId);
            dto.setNumber(num);
            result.add(dto);
        }
        return result;
    }
}
