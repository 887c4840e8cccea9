/*
 * Wraps one static Jackson ObjectMapper. It writes objects as JSON, reads JSON into a class or a
 * typed list, and converts a bean into a property map.
 */
package com.kuaike.common.utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON conversion with one shared Jackson mapper. Unknown properties are ignored when reading.
 */
public final class JacksonUtil {

    /**
     * Configured once at class load; the mapper is thread-safe only while its configuration stays
     * unchanged.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonUtil() {
    }

    public static String obj2Str(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // Rethrows as an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException("对象转json失败", e);
        }
    }

    /**
     * Null for a null string.
     */
    public static <T> T str2Obj(String json, Class<T> clazz) throws IOException {
        if (json == null) {
            return null;
        }
        // Malformed JSON or a type mismatch propagates to the caller as an IOException.
        return MAPPER.readValue(json, clazz);
    }

    /**
     * Null for a null string.
     */
    public static <T> List<T> str2List(String json, Class<T> clazz) throws IOException {
        if (json == null) {
            return null;
        }
        // The collection type carries the element class, so elements become instances of clazz
        // rather than plain maps.
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    /**
     * The object's JSON properties as a map.
     */
    public static Map<String, Object> toMap(Object obj) {
        // The anonymous TypeReference keeps the generic map type at runtime. Keys follow the
        // bean's Jackson property names.
        return MAPPER.convertValue(obj, new TypeReference<Map<String, Object>>() {
        });
    }
}
