package com.kuaike.scrm.common.service;

/**
 * A business's own settings (system parameters), each read with the default that applies when the
 * business has not set it.
 */
public interface SettingService {

    boolean getBooleanOrDefault(Long bizId, String name, boolean defaultValue);

    Integer getIntegerOrDefault(Long bizId, String name, Integer defaultValue);

    String getStringOrDefault(Long bizId, String name, String defaultValue);
}
