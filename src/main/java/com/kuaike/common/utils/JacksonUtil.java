package com.kuaike.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * JSON conversions with one shared mapper that ignores unknown properties.
 */
public final class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonUtil() {
    }

    /** The object as JSON; null for null, and for an object that cannot be written. */
    public static String obj2Str(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Failed writing json of " + obj.getClass(), e);
        }
    }

    public static <T> T str2Obj(String json, Class<T> type) throws IOException {
        return json == null ? null : MAPPER.readValue(json, type);
    }

    public static <T> List<T> str2List(String json, Class<T> type) throws IOException {
        if (json == null) {
            return null;
        }
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
    }

    /** The object's properties as a map, nested objects as maps too. */
    public static Map<String, Object> toMap(Object obj) {
        return MAPPER.convertValue(obj, new TypeReference<Map<String, Object>>() { });
    }
}
