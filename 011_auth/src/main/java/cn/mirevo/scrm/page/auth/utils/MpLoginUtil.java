/*
 * Holds the current mp user per thread; because the holder is an InheritableThreadLocal, threads
 * started after setCurrentUser begin with the same user.
 */
package cn.mirevo.scrm.page.auth.utils;

import cn.mirevo.scrm.page.auth.dto.WoauthUserDto;

/**
 * mp用户信息线程上下文工具类
 *
 */
public final class MpLoginUtil {


    /**
     * 私有化构造函数，防止被实例化
     */
    private MpLoginUtil() {

    }

    /**
     * 当前用户本地缓存
     */
    private static final ThreadLocal<WoauthUserDto> CURRENT_USER
            = new InheritableThreadLocal<>();

    /**
     * 设置当前用户
     *
     * @param user 用户信息
     */
    public static void setCurrentUser(WoauthUserDto user) {
        CURRENT_USER.set(user);
    }

    /**
     * 获取当前用户
     *
     * @return {@link WoauthUserDto}
     *
     */
    public static WoauthUserDto getCurrentUser() {
        return CURRENT_USER.get();
    }

    /**
     * 清除当前用户信息
     */
    public static void clear() {
        // Removing the value matters on pooled threads, where a later task on the same thread
        // would otherwise see this user.
        CURRENT_USER.remove();
    }
}
