/*
 * Looks up a business by primary key and converts the row into a BizSimpleDto with BeanUtil, so
 * the caller sees only the DTO's id, name and corpId fields.
 */
package com.kuaike.scrm.common.service.impl;

import com.kuaike.common.utils.lang.BeanUtil;
import com.kuaike.scrm.common.service.ScrmBizService;
import com.kuaike.scrm.common.service.dto.resp.BizSimpleDto;
import com.kuaike.scrm.dal.biz.mapper.BusinessMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScrmBizServiceImpl implements ScrmBizService {

    @Autowired
    private BusinessMapper businessMapper;

    @Override
    public BizSimpleDto getById(Long bizId) {
        return BeanUtil.convert(businessMapper.selectByPrimaryKey(bizId), BizSimpleDto.class);
    }
}
