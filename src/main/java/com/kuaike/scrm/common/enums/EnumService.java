package com.kuaike.scrm.common.enums;

/**
 * An enum stored as a number with a text to show.
 */
public interface EnumService {

    int getValue();

    String getDesc();
}
