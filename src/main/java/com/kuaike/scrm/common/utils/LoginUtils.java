package com.kuaike.scrm.common.utils;

import com.kuaike.scrm.common.dto.CurrentUserInfo;

/**
 * The current user of the calling thread; the caller (the web tier) sets it before calling a
 * service.
 */
public final class LoginUtils {

    private static final ThreadLocal<CurrentUserInfo> CURRENT_USER = new ThreadLocal<>();

    private LoginUtils() {
    }

    public static CurrentUserInfo getCurrentUser() {
        return CURRENT_USER.get();
    }

    public static void setCurrentUser(CurrentUserInfo userInfo) {
        CURRENT_USER.set(userInfo);
    }
}
