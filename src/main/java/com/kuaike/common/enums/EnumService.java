package com.kuaike.common.enums;

/**
 * An enum with a stored integer value and a display description.
 */
public interface EnumService {

    int getValue();

    String getDesc();
}
