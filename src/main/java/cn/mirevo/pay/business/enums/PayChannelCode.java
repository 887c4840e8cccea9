package cn.mirevo.pay.business.enums;

/**
 * The pay channels a merchant config belongs to.
 */
public enum PayChannelCode {
    PAY_CHANNEL_CODE_WEIXIN("WEIXIN"),
    PAY_CHANNEL_CODE_ALIPAY("ALIPAY");

    private final String value;

    PayChannelCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
