package com.kuaike.common.enums;

/**
 * An enum with a stored value and a description for display.
 */
public interface EnumService {

    int getValue();

    String getDesc();
}
