package cn.mirevo.pay.business.enums;

/**
 * 支付渠道；微信渠道与支付宝渠道各自取连续的值
 */
public enum PayChannelType {
    WEIXIN_NATIVE(1, "微信扫码"),
    WEIXIN_PRE_CREATE(4, "微信预下单"),
    ALIPAY_PRE_CREATE(11, "支付宝预下单"),
    ALIPAY_PAGE(13, "支付宝电脑网站"),
    OFFLINE_CASH(21, "线下现金");

    private final int value;

    private final String desc;

    PayChannelType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
