package cn.mirevo.scrm.weixin.enums.biz;

/**
 * Names of the business settings the official-account functions read through SettingService.
 */
public enum SystemParamName {

    /**
     * 拉黑微信粉丝后踢出联系人; while 0 the fan list also shows blacklisted fans
     */
    BLACK_WECHAT_KICK_OUT_CONTACT("black_wechat_kick_out_contact"),

    /**
     * 每个粉丝每天最多接收的智能推荐条数
     */
    WISE_RECOMMEND_NUM_PER_DAY("wise_recommend_num_per_day"),

    /**
     * 关键词自动回复是否包含问句
     */
    AUTO_REPLY_CONTAINS_QUESTION("auto_reply_contains_question");

    private final String key;

    SystemParamName(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
