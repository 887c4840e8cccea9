package cn.mirevo.pay.business.enums;

/**
 * Which business a refund or transfer comes from.
 */
public enum SourceType {
    SCRM_ORDER_CENTER(1);

    private final int type;

    SourceType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
