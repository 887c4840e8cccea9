/*
 * Enumerates publish targets, each with its own bit value (1, 2, 4) and a Chinese label, so
 * several targets can be folded into one integer mask by the static helpers.
 */
package cn.mirevo.scrm.weixin.material.enums;

public enum PlatformType {
    /**
     * 微信
     */
    WEIXIN(1, "微信"),

    /**
     * 公众号
     */
    OFFICAL_ACCOUNT(2, "公众号"),

    /**
     * 朋友圈
     */
    WECHAT_MOMENTS(4, "朋友圈");

    private int type;
    private String desc;

    PlatformType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 计算适用平台
     *
     * @param isWexin
     * @param isOffcialAccount
     * @return
     */
    public static int getPlateform(boolean isWexin, boolean isOffcialAccount) {
        // Adding acts like OR here because 1 and 2 share no bits, so both flags true gives 3.
        return (isWexin ? WEIXIN.type : 0) + (isOffcialAccount ? OFFICAL_ACCOUNT.type : 0);
    }

    /**
     * 计算适用平台
     *
     * @param isWexin
     * @param isOffcialAccount
     * @param isWechatMoments
     * @return
     */
    public static int getPlateform(boolean isWexin, boolean isOffcialAccount, boolean isWechatMoments) {
        return (isWexin ? WEIXIN.type : 0) + (isOffcialAccount ? OFFICAL_ACCOUNT.type : 0) + (isWechatMoments ? WECHAT_MOMENTS.type : 0);
    }

    /**
     * 返回所有平台的组合值
     *
     * @return
     */
    public static int getAllPlatform() {
        int val = 0;
        for (PlatformType pt : PlatformType.values()) {
            // OR-ing every constant gives 7 (1|2|4); a new constant needs its own unused bit to
            // keep masks unambiguous.
            val |= pt.getType();
        }
        return val;
    }
}
