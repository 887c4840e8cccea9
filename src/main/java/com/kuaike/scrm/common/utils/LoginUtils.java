package com.kuaike.scrm.common.utils;

import com.kuaike.scrm.common.dto.CurrentUserInfo;

/**
 * The user the calling thread works for; the web tier (or a test) sets it before calling a service.
 */
public final class LoginUtils {

    private static final ThreadLocal<CurrentUserInfo> CURRENT = new ThreadLocal<>();

    private LoginUtils() {
    }

    public static void setCurrentUser(CurrentUserInfo user) {
        CURRENT.set(user);
    }

    public static CurrentUserInfo getCurrentUser() {
        return CURRENT.get();
    }

    public static Long getCurrentUserId() {
        CurrentUserInfo user = CURRENT.get();
        return user == null ? null : user.getId();
    }

    public static Long getCurrentUserBizId() {
        CurrentUserInfo user = CURRENT.get();
        return user == null ? null : user.getBizId();
    }

    public static String getCurrentUserCorpId() {
        CurrentUserInfo user = CURRENT.get();
        return user == null ? null : user.getCorpId();
    }
}
