/*
 * Backs black-reason lookups with BlackReasonMapper: getByIds converts each returned row into an
 * IdAndNameDto of its id and reason, and reasonLike passes a non-blank text to the mapper's like
 * query.
 */
package cn.mirevo.scrm.weixin.common.service.impl;

import cn.mirevo.scrm.weixin.common.dto.IdAndNameDto;
import cn.mirevo.scrm.weixin.common.service.BlackReasonService;

import com.google.common.collect.Lists;
import com.kuaike.scrm.dal.official.base.entity.BlackReason;
import com.kuaike.scrm.dal.official.base.mapper.BlackReasonMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BlackReasonServiceImpl implements BlackReasonService {

    private static final Logger log = LoggerFactory.getLogger(BlackReasonServiceImpl.class);
    @Autowired
    private BlackReasonMapper blackReasonMapper;

    /**
     * 根据ID列表查询对象列表
     */
    @Override
    public List<IdAndNameDto> getByIds(Collection<Long> ids) {
        log.info("query black reason info with ids={}", ids);
        List<IdAndNameDto> result = Lists.newArrayList();
        // Null or empty ids skip the query; the result is then a mutable empty list, unlike the
        // immutable one from reasonLike.
        if (CollectionUtils.isEmpty(ids)) {
            return result;
        }
        List<BlackReason> list = blackReasonMapper.getByIds(ids);
        if (CollectionUtils.isNotEmpty(list)) {
            // Rows map one to one, keeping the mapper's order.
            list.forEach(a-> result.add(new IdAndNameDto(a.getId(), a.getReason())));
        }
        return result;
    }

    @Override
    public List<Long> reasonLike(String reason) {
        // Null, empty or whitespace-only text returns an immutable empty list without querying the
        // mapper.
        if (StringUtils.isBlank(reason)) {
            return Collections.emptyList();
        }
        return blackReasonMapper.getIdsWithReasonLike(reason);
    }
}
