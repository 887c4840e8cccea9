package com.kuaike.scrm.common.service;

/**
 * A business's system settings (parameter name -> value); a getter returns the default when the
 * business has no value for the name.
 */
public interface SettingService {

    Integer getIntegerOrDefault(Long bizId, String paramName, Integer defaultValue);

    Boolean getBooleanOrDefault(Long bizId, String paramName, Boolean defaultValue);

    String getStringOrDefault(Long bizId, String paramName, String defaultValue);

    Boolean getBoolean(Long bizId, String paramName);
}
