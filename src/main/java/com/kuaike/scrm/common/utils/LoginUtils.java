package com.kuaike.scrm.common.utils;

import com.kuaike.scrm.common.dto.CurrentUserInfo;

/**
 * The current user of the calling thread. The caller (the web tier of the larger program, or a
 * test) sets it before calling a service and clears it afterwards.
 */
public final class LoginUtils {

    private static final ThreadLocal<CurrentUserInfo> CURRENT = new ThreadLocal<>();

    private LoginUtils() {
    }

    public static void setCurrentUser(CurrentUserInfo user) {
        if (user == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(user);
        }
    }

    public static CurrentUserInfo getCurrentUser() {
        return CURRENT.get();
    }

    public static Long getCurrentUserId() {
        CurrentUserInfo user = CURRENT.get();
        return user == null ? null : user.getId();
    }
}
