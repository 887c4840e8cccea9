/*
 * Shared constants for the add-friend flow: expiry days, failure messages, a lock key template and
 * retry settings. The private constructor blocks instantiation.
 */
package cn.mirevo.scrm.vip.enums;

public final class AddFriendConstants {

    private AddFriendConstants() {
    }

    public static final Integer EXPIRE_DAYS = 7;

    public static final String ADD_FRIEND_APPLY_PREFIX = "我是";

    public static final String ERROR_OVER_LIMIT = "任务超出每日限额";

    public static final String ERROR_OFFLINE = "企微不在线";

    public static final String ERROR_EXPIRE = "任务过期";

    public static final String ERROR_OVER_TIME = "不在运营时间范围";

    public static final String ERROR_USER_STATUS = "成员状态异常";

    public static final String ERROR_HANDLE = "处理异常";

    /**
     * Meant for String.format: %d needs an integral value and %s takes any object, so 5 and "abc"
     * give biz_task_5_abc.
     */
    public static final String BIZ_TASK_LOCK = "biz_task_%d_%s";

    public static final int RETRY_TIMES = 10;

    public static final int EXPIRE_TIME = 60;

    /**
     * 重试时间间隔
     */
    public static final long RETRY_INTERVAL = 10;


}
