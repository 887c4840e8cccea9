/*
 * Holds the numeric ids and context field names used by behaviour-triggered recommendation rules,
 * and converts between BehaviorType values and behaviour rule config ids in both directions.
 */
package cn.mirevo.scrm.weixin.recommend;

import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;

public class RecommendConf {
    /***
     * 行为规则关系
     */
    public static final int OR_RELATION = 1;
    public static final int AND_RELATION = 2;
    /***
     * 上下文数据字段
     */
    public static final String TIME_OUT_FIELD = "timeOut";
    public static final String APP_ID_FIELD = "appId";
    public static final String OPEN_ID_FIELD = "openId";
    public static final String MENU_KEY_FIELD = "menuKey";
    public static final String QR_ID_FIELD = "qrId";
    public static final String CONTENT_FIELD = "content";
    public static final String NICKNAME = "nickname";
    /***
     * 行为规则的配置id
     */
    public static final int TIME_OUT_BEHAVIOR_CONF_ID = 1;
    public static final int SUBSCRIBE_BEHAVIOR_CONF_ID = 2;
    public static final int SEND_MSG_BEHAVIOR_CONF_ID = 3;
    public static final int CLICK_MENU_BEHAVIOR_CONF_ID = 4;
    public static final int SCAN_QR_BEHAVIOR_CONF_ID = 5;
    /***
     * 响应操作的配置id
     */
    public static final int RESPONSE_MSG_OP_CONF_ID = 3;

    /***
     * 根据行为自动回复后得到行为规则的配置id
     * @param behaviorType 行为类型
     * @return 行为规则的配置id
     */
    public static Integer getBehaviorConfId(Integer behaviorType) {
        // Gives null both when getByValue finds no member and when a member falls to the default
        // branch. The four handled behaviours map to ids 4, 5, 2 and 3.
        BehaviorType behavior = BehaviorType.getByValue(behaviorType);
        if (behavior == null) {
            return null;
        }

        switch (behavior) {
            case CLICK_MENU:
                return CLICK_MENU_BEHAVIOR_CONF_ID;
            case SCAN_QR:
                return SCAN_QR_BEHAVIOR_CONF_ID;
            case SUBSCRIBE:
                return SUBSCRIBE_BEHAVIOR_CONF_ID;
            case SEND_MSG:
                return SEND_MSG_BEHAVIOR_CONF_ID;
            default:
                return null;
        }
    }

    /***
     * 根据行为规则的配置id得到行为类型
     * @param behaviorConfId 行为规则的配置id
     * @return 行为类型
     */
    public static BehaviorType getBehaviorType(Integer behaviorConfId) {
        if (behaviorConfId == null) {
            return null;
        }

        // behaviorConfId is unboxed for each == against the int constants, so values compare by
        // number, not by identity. For example, 5 gives SCAN_QR, while 1 (the timeout id) or any
        // unknown number gives null. For the four mapped behaviours this is the inverse of
        // getBehaviorConfId.
        if (behaviorConfId == CLICK_MENU_BEHAVIOR_CONF_ID) {
            return BehaviorType.CLICK_MENU;
        } else if (behaviorConfId == SUBSCRIBE_BEHAVIOR_CONF_ID) {
            return BehaviorType.SUBSCRIBE;
        } else if (behaviorConfId == SEND_MSG_BEHAVIOR_CONF_ID) {
            return BehaviorType.SEND_MSG;
        } else if (behaviorConfId == SCAN_QR_BEHAVIOR_CONF_ID) {
            return BehaviorType.SCAN_QR;
        }

        return null;
    }
}
