package cn.mirevo.scrm.weixin.recommend.common.enums;

import cn.mirevo.scrm.weixin.recommend.RecommendConf;

/**
 * Behaviours the engine raises itself: TIME_OUT carries the seconds since the nearest node was
 * reached in the context field "timeOut".
 */
public enum SysBehavior {
    TIME_OUT(RecommendConf.TIME_OUT_BEHAVIOR_CONF_ID, "timeOut");

    private final int id;
    private final String field;

    SysBehavior(int id, String field) {
        this.id = id;
        this.field = field;
    }

    public int getId() {
        return id;
    }

    public String getField() {
        return field;
    }
}
