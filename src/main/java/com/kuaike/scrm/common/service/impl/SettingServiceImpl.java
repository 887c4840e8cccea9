package com.kuaike.scrm.common.service.impl;

import com.kuaike.scrm.common.service.SettingService;
import com.kuaike.scrm.common.service.dto.req.SettingReqDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.setting.entity.SystemParam;
import com.kuaike.scrm.dal.setting.mapper.SystemParamMapper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the settings from system_param; a value that is missing, blank or not of the asked type
 * gives the default.
 */
@Service
public class SettingServiceImpl implements SettingService {

    private static final Logger log = LoggerFactory.getLogger(SettingServiceImpl.class);

    @Autowired
    private SystemParamMapper systemParamMapper;

    private String get(Long bizId, String name) {
        SystemParam query = new SystemParam();
        query.setBizId(bizId);
        query.setParamName(name);
        SystemParam param = systemParamMapper.selectOne(query);
        return param == null ? null : StringUtils.trimToNull(param.getParamValue());
    }

    @Override
    public boolean getBooleanOrDefault(Long bizId, String name, boolean defaultValue) {
        String value = get(bizId, name);
        if (value == null) {
            return defaultValue;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    @Override
    public Integer getIntegerOrDefault(Long bizId, String name, Integer defaultValue) {
        String value = get(bizId, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            log.warn("Setting is not a number, bizId={}, name={}, value={}", bizId, name, value);
            return defaultValue;
        }
    }

    @Override
    public String getStringOrDefault(Long bizId, String name, String defaultValue) {
        String value = get(bizId, name);
        return value == null ? defaultValue : value;
    }

    @Override
    public void modSetting(SettingReqDto settingReqDto) {
        Long bizId = LoginUtils.getCurrentUser().getBizId();
        SystemParam query = new SystemParam();
        query.setBizId(bizId);
        query.setParamName(settingReqDto.getParamName());
        SystemParam param = systemParamMapper.selectOne(query);
        if (param == null) {
            query.setParamValue(settingReqDto.getParamValue());
            systemParamMapper.insertSelective(query);
        } else {
            param.setParamValue(settingReqDto.getParamValue());
            systemParamMapper.updateByPrimaryKeySelective(param);
        }
    }
}
