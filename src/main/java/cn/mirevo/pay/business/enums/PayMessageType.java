/*
 * Maps the msgType text of a pay centre message onto a constant.
 */
package cn.mirevo.pay.business.enums;

/**
 * The kinds of pay centre message.
 */
public enum PayMessageType {
    ORDER,
    REFUND,
    TRANS,
    UNKNOWN;

    /**
     * Exact, case-sensitive name match: null, "order" or unknown text give UNKNOWN, where valueOf
     * would throw.
     */
    public static PayMessageType getType(String msgType) {
        for (PayMessageType type : values()) {
            if (type.name().equals(msgType)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
