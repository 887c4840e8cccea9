package com.kuaike.common.utils;

/**
 * JSON text of an object.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String toStr(Object obj) {
        return JacksonUtil.obj2Str(obj);
    }
}
