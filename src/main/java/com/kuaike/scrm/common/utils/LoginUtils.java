package com.kuaike.scrm.common.utils;

import com.kuaike.scrm.common.dto.CurrentUserInfo;

/**
 * The user of the calling thread. The caller (the web tier, a job, a test) sets the user before
 * calling a service and clears it afterwards; without one the getters return null.
 */
public final class LoginUtils {

    private static final ThreadLocal<CurrentUserInfo> CURRENT_USER = new ThreadLocal<>();

    private LoginUtils() {
    }

    public static void setCurrentUser(CurrentUserInfo user) {
        CURRENT_USER.set(user);
    }

    public static void clear() {
        CURRENT_USER.remove();
    }

    public static CurrentUserInfo getCurrentUser() {
        return CURRENT_USER.get();
    }

    public static Long getCurrentUserId() {
        CurrentUserInfo user = CURRENT_USER.get();
        return user == null ? null : user.getId();
    }

    public static Long getCurrentUserBizId() {
        CurrentUserInfo user = CURRENT_USER.get();
        return user == null ? null : user.getBizId();
    }

    public static String getCurrentUserCorpId() {
        CurrentUserInfo user = CURRENT_USER.get();
        return user == null ? null : user.getCorpId();
    }
}
