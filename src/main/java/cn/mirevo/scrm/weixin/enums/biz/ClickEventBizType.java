package cn.mirevo.scrm.weixin.enums.biz;

/**
 * What a menu click key ("type::id") names: a fission campaign, a material or a text reply.
 */
public enum ClickEventBizType {

    OFFICIAL_FISSION("official_fission"),
    MATERIAL("material"),
    MENU_TEXT("menu_text");

    private final String key;

    ClickEventBizType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
