package com.kuaike.scrm.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signature strings.
 */
public final class SignUtil {

    private SignUtil() {
    }

    /**
     * Joins the entries as key=value&amp;key=value in ascending key order, e.g. for the JS-SDK
     * signature: jsapi_ticket=..&amp;noncestr=..&amp;timestamp=..&amp;url=.. Null or empty values are left
     * out.
     *
     * @param urlEncode  URL-encode each value (UTF-8)
     * @param keyToLower write the keys in lower case
     */
    public static String formatUrlMap(Map<String, Object> paraMap, boolean urlEncode, boolean keyToLower) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(paraMap).entrySet()) {
            if (entry.getValue() == null || entry.getValue().toString().isEmpty()) {
                continue;
            }
            String value = entry.getValue().toString();
            if (urlEncode) {
                try {
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(keyToLower ? entry.getKey().toLowerCase() : entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
