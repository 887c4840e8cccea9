/*
 * Its only constant has value 1, the code that TransRequest and TransTargetInfoReq carry in
 * payTransType; desc holds a Chinese label.
 */
package cn.mirevo.pay.business.enums;

/**
 * Ways a transfer is paid out.
 */
public enum PayTransChannelType {
    PAY_TRANS_TYPE_ALILY_TO_ALILY(1, "支付宝转账到支付宝");

    private final int value;

    private final String desc;

    PayTransChannelType(int value, String desc) {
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
