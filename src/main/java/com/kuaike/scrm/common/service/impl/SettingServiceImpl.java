/*
 * Turns the raw string a setting has into the type the caller asks for, and falls back to the
 * caller's default when the value is blank. Each typed getter reads once, then converts: integers
 * by parsing, booleans through toBoolean, strings as stored. modSetting inserts or updates a value
 * for the logged-in user's business.
 */
package com.kuaike.scrm.common.service.impl;

import com.kuaike.scrm.common.service.SettingService;
import com.kuaike.scrm.common.service.dto.req.SettingReqDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.system.entity.SystemSetting;
import com.kuaike.scrm.dal.system.mapper.SystemSettingMapper;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads and stores a business's settings in the system_setting table; a missing or blank value
 * gives the default.
 */
@Service
public class SettingServiceImpl implements SettingService {

    @Autowired
    private SystemSettingMapper systemSettingMapper;

    @Override
    public Integer getIntegerOrDefault(Long bizId, String paramName, Integer defaultValue) {
        String value = systemSettingMapper.getValue(bizId, paramName);
        // The value is trimmed before parsing, so " 30 " gives 30; a non-numeric value such as
        // "abc" throws NumberFormatException instead of falling back to the default.
        return StringUtils.isBlank(value) ? defaultValue : Integer.valueOf(value.trim());
    }

    @Override
    public Boolean getBooleanOrDefault(Long bizId, String paramName, Boolean defaultValue) {
        String value = systemSettingMapper.getValue(bizId, paramName);
        return StringUtils.isBlank(value) ? defaultValue : toBoolean(value);
    }

    @Override
    public String getStringOrDefault(Long bizId, String paramName, String defaultValue) {
        String value = systemSettingMapper.getValue(bizId, paramName);
        // Unlike the other getters, the string is returned as stored, without trimming.
        return StringUtils.isBlank(value) ? defaultValue : value;
    }

    @Override
    public Boolean getBoolean(Long bizId, String paramName) {
        // A missing or blank setting counts as false.
        return getBooleanOrDefault(bizId, paramName, false);
    }

    /**
     * "true" and "1" are true, anything else false.
     */
    private static Boolean toBoolean(String value) {
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    @Override
    public void modSetting(SettingReqDto settingReqDto) {
        // The business comes from the login context, not from the request, so a setting is always
        // written to the caller's own business.
        Long bizId = LoginUtils.getCurrentUser().getBizId();
        SystemSetting query = new SystemSetting();
        query.setBizId(bizId);
        query.setName(settingReqDto.getParamName());
        // Looks up the row by business and name: when none exists a row is inserted, otherwise the
        // found row's value is updated in place.
        SystemSetting setting = systemSettingMapper.selectOne(query);
        if (setting == null) {
            // The query object is reused for the insert, so the new row already carries the bizId
            // and the name.
            query.setValue(settingReqDto.getParamValue());
            systemSettingMapper.insertSelective(query);
        } else {
            setting.setValue(settingReqDto.getParamValue());
            systemSettingMapper.updateByPrimaryKeySelective(setting);
        }
    }
}
