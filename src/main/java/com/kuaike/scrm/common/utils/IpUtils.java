/*
 * A stateless static helper that reads the proxy headers first and uses the connecting peer last.
 * A header that is blank or "unknown" passes on to the next source.
 */
package com.kuaike.scrm.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * The client's address: the first address of X-Forwarded-For, else X-Real-IP, else the peer.
 */
public final class IpUtils {

    private IpUtils() {
    }

    public static String getIp(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
            return ip.trim();
        }
        return request.getRemoteAddr();
    }
}
