/*
 * Each constant's type string equals its own name, so getType() and name() give the same text;
 * desc holds a Chinese label.
 */
package cn.mirevo.pay.business.enums;

/**
 * The kinds of pay centre event.
 */
public enum PayEventType {
    RefundAuditPass("RefundAuditPass", "退款审核通过"),
    RefundRefuse("RefundRefuse", "退款被拒绝"),
    RefundMarkDeal("RefundMarkDeal", "退款已线下处理"),
    TransWrongAccount("TransWrongAccount", "转账账户有误");

    private final String type;

    private final String desc;

    /**
     * Both values are fixed per constant and exposed only through the getters.
     */
    PayEventType(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
