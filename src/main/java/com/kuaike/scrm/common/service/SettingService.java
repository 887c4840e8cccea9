package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.req.SettingReqDto;

/**
 * A business's own settings (system parameters), each read with the default that applies when the
 * business has not set it.
 */
public interface SettingService {

    boolean getBooleanOrDefault(Long bizId, String name, boolean defaultValue);

    Integer getIntegerOrDefault(Long bizId, String name, Integer defaultValue);

    String getStringOrDefault(Long bizId, String name, String defaultValue);

    /** Stores a setting of the current user's business. */
    void modSetting(SettingReqDto settingReqDto);
}
