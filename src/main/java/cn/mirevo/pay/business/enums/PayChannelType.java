package cn.mirevo.pay.business.enums;

/**
 * How a payer pays: the channel type a pay order is placed with and its service code. The WeChat
 * channels and the Alipay channels each take contiguous values.
 */
public enum PayChannelType {
    WEIXIN_NATIVE(1, "WX_NATIVE", "微信扫码"),
    WEIXIN_H5(2, "WX_H5", "微信H5"),
    WEIXIN_JSAPI(3, "WX_JSAPI", "微信公众号"),
    WEIXIN_PRE_CREATE(4, "WX_PRE_CREATE", "微信预下单"),
    ALIPAY_PRE_CREATE(11, "ALI_PRE_CREATE", "支付宝预下单"),
    ALIPAY_PC(12, "ALI_PC", "支付宝PC"),
    ALIPAY_H5(13, "ALI_H5", "支付宝H5"),
    ALIPAY_PAGE(14, "ALI_PAGE", "支付宝电脑网站"),
    OFFLINE_CASH(21, "OFFLINE_CASH", "线下现金");

    private final int value;

    private final String serviceCode;

    private final String desc;

    PayChannelType(int value, String serviceCode, String desc) {
        this.value = value;
        this.serviceCode = serviceCode;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getDesc() {
        return desc;
    }

    /** The channel type of a code, null for none. */
    public static PayChannelType get(Integer value) {
        for (PayChannelType type : values()) {
            if (value != null && type.value == value) {
                return type;
            }
        }
        return null;
    }
}
