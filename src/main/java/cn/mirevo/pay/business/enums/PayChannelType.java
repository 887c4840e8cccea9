package cn.mirevo.pay.business.enums;

/**
 * How a payer pays: the channel type a pay order is placed with and its service code.
 */
public enum PayChannelType {
    WEIXIN_NATIVE(1, "WX_NATIVE"),
    WEIXIN_H5(2, "WX_H5"),
    WEIXIN_JSAPI(3, "WX_JSAPI"),
    ALIPAY_PC(4, "ALI_PC"),
    ALIPAY_H5(5, "ALI_H5");

    private final int value;

    private final String serviceCode;

    PayChannelType(int value, String serviceCode) {
        this.value = value;
        this.serviceCode = serviceCode;
    }

    public int getValue() {
        return value;
    }

    public String getServiceCode() {
        return serviceCode;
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
