/*
 * Builds one HashMap per call from rows whose columns are k and v; a later row with the same key
 * replaces an earlier one, and a null k becomes the key "null".
 */
package com.kuaike.scrm.dal.common;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns rows selected as two columns k and v into a map, for the mapper methods that answer maps.
 */
public final class KvRows {

    private KvRows() {
    }

    /**
     * A null v stays null; any other v becomes its String.valueOf text, so the number 12 becomes
     * "12".
     */
    public static Map<String, String> strings(List<Map<String, Object>> rows) {
        Map<String, String> map = new HashMap<>();
        for (Map<String, Object> row : rows) {
            Object v = row.get("v");
            map.put(String.valueOf(row.get("k")), v == null ? null : String.valueOf(v));
        }
        return map;
    }

    /**
     * v must be a Number or null; a decimal 3.9 is truncated to 3 by intValue.
     */
    public static Map<String, Integer> ints(List<Map<String, Object>> rows) {
        Map<String, Integer> map = new HashMap<>();
        for (Map<String, Object> row : rows) {
            Object v = row.get("v");
            map.put(String.valueOf(row.get("k")), v == null ? null : ((Number) v).intValue());
        }
        return map;
    }

    public static <K> Map<K, Date> dates(List<Map<String, Object>> rows, Class<K> keyType) {
        Map<K, Date> map = new HashMap<>();
        for (Map<String, Object> row : rows) {
            Object k = row.get("k");
            // With keyType Long, k must be a Number, so an Integer 7 becomes 7L; any other keyType
            // gets String.valueOf(k), and keyType.cast then succeeds only for String or its
            // supertypes.
            Object key = keyType == Long.class ? Long.valueOf(((Number) k).longValue()) : String.valueOf(k);
            Object v = row.get("v");
            // A LocalDateTime is read in the JVM's default zone; any other v must be a Date or
            // null.
            Date date = v instanceof LocalDateTime ? Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant()) : (Date) v;
            map.put(keyType.cast(key), date);
        }
        return map;
    }
}
