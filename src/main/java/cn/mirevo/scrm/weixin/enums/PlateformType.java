package cn.mirevo.scrm.weixin.enums;

/**
 * The platforms a material may be used on, as bits (OfficialMaterial.platformType).
 */
public enum PlateformType {

    WEIXIN(1),
    OFFICAL_ACCOUNT(2),
    WECHAT_MOMENTS(4);

    private final int type;

    PlateformType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
