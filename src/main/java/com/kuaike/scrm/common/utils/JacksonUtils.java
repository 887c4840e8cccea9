/*
 * Holds one ObjectMapper, built when the class loads, that callers share instead of building their
 * own.
 */
package com.kuaike.scrm.common.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared Jackson mapper.
 */
public final class JacksonUtils {

    private static final ObjectMapper INSTANCE = new ObjectMapper();

    private JacksonUtils() {
    }

    public static ObjectMapper getInstance() {
        return INSTANCE;
    }
}
