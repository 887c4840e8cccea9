package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.req.SettingReqDto;

/**
 * A business's system settings (parameter name -> value); a getter returns the default when the
 * business has no value for the name.
 */
public interface SettingService {

    Integer getIntegerOrDefault(Long bizId, String paramName, Integer defaultValue);

    Boolean getBooleanOrDefault(Long bizId, String paramName, Boolean defaultValue);

    String getStringOrDefault(Long bizId, String paramName, String defaultValue);

    Boolean getBoolean(Long bizId, String paramName);

    /** Stores a setting of the current user's business. */
    void modSetting(SettingReqDto settingReqDto);
}
