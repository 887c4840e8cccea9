package cn.mirevo.scrm.weixin.enums.biz;

/**
 * 菜单点击及二维码场景值的业务类型
 */
public enum ClickEventBizType {
    OFFICIAL_FISSION("fission");

    private final String key;

    ClickEventBizType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
