package com.kuaike.scrm.common.utils;

import com.kuaike.scrm.common.dto.CurrentUserInfo;

/**
 * The user the calling thread works for; the web tier sets it before it calls a service.
 */
public final class LoginUtils {

    private static final ThreadLocal<CurrentUserInfo> CURRENT = new ThreadLocal<>();

    private LoginUtils() {
    }

    public static CurrentUserInfo getCurrentUser() {
        return CURRENT.get();
    }

    public static void setCurrentUser(CurrentUserInfo user) {
        CURRENT.set(user);
    }

    public static Long getCurrentUserBizId() {
        return CURRENT.get().getBizId();
    }

    public static Long getCurrentUserId() {
        return CURRENT.get().getId();
    }

    public static String getCurrentUserCorpId() {
        return CURRENT.get().getCorpId();
    }
}
