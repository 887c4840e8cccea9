/*
 * Holds shared constants for the recommend package and converts between BehaviorType values and
 * the integer behavior configuration IDs declared here. getBehaviorConfId and getBehaviorType are
 * inverse for the four mapped types (click menu 4, subscribe 2, send message 3, scan QR 5), while
 * the timeout ID 1 has no BehaviorType in either direction.
 */
package cn.mirevo.scrm.weixin.recommend;

import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;

public final class RecommendConf {

    /**
     * OR 关系
     */
    public static final int OR_RELATION = 1;

    /**
     * AND 关系
     */
    public static final int AND_RELATION = 2;

    public static final String TIME_OUT_FIELD = "timeOut";

    public static final String APP_ID_FIELD = "appId";

    public static final String OPEN_ID_FIELD = "openId";

    /**
     * If one of these names is used as an Expression field, match looks it up as an exact,
     * case-sensitive key of the context map.
     */
    public static final String MENU_KEY_FIELD = "menuKey";

    public static final String QR_ID_FIELD = "qrId";

    public static final String CONTENT_FIELD = "content";

    public static final String NICKNAME = "nickname";

    private RecommendConf() {

    }

    /**
     * Timeout ID 1 is never returned by getBehaviorConfId, and getBehaviorType(1) yields null.
     */
    public static final int TIME_OUT_BEHAVIOR_CONF_ID = 1;

    public static final int SUBSCRIBE_BEHAVIOR_CONF_ID = 2;
    public static final int SEND_MSG_BEHAVIOR_CONF_ID = 3;
    public static final int CLICK_MENU_BEHAVIOR_CONF_ID = 4;
    public static final int SCAN_QR_BEHAVIOR_CONF_ID = 5;


    /**
     * 获取行为配置ID
     *
     * @param behaviorType behaviorType
     * @return Integer
     */
    public static Integer getBehaviorConfId(Integer behaviorType) {
        // When getByValue finds no behavior, null is returned here, before the switch, since
        // switching on a null enum would throw.
        BehaviorType behavior = BehaviorType.getByValue(behaviorType);
        if (behavior == null) {
            return null;
        }

        switch (behavior) {
            case CLICK_MENU:
                return CLICK_MENU_BEHAVIOR_CONF_ID;
            case SUBSCRIBE:
                return SUBSCRIBE_BEHAVIOR_CONF_ID;
            case SEND_MSG:
                return SEND_MSG_BEHAVIOR_CONF_ID;
            case SCAN_QR:
                return SCAN_QR_BEHAVIOR_CONF_ID;
            // Any other BehaviorType also maps to null rather than to an ID.
            default:
                return null;
        }
    }

    /**
     * 获取行为类型
     *
     * @param behaviorConfId behaviorConfId
     * @return BehaviorType
     */
    public static BehaviorType getBehaviorType(Integer behaviorConfId) {
        // Checked first because the comparisons below unbox behaviorConfId and would throw on
        // null.
        if (behaviorConfId == null) {
            return null;
        }

        if (behaviorConfId == CLICK_MENU_BEHAVIOR_CONF_ID) {
            return BehaviorType.CLICK_MENU;
        } else if (behaviorConfId == SUBSCRIBE_BEHAVIOR_CONF_ID) {
            return BehaviorType.SUBSCRIBE;
        } else if (behaviorConfId == SEND_MSG_BEHAVIOR_CONF_ID) {
            return BehaviorType.SEND_MSG;
        } else if (behaviorConfId == SCAN_QR_BEHAVIOR_CONF_ID) {
            return BehaviorType.SCAN_QR;
        } else {
            return null;
        }
    }

    public static final int RESPONSE_MSG_OP_CONF_ID = 3;

}
