/*
 * Business kinds an approval template can serve, each with an integer code and a label; getByValue
 * maps a code back to its kind.
 */
package cn.mirevo.scrm.approval.dto;

/**
 * 审批模板的业务类型
 */
public enum FlowTemplateType {
    REFUND(1, "退款审批"),
    TRANSFER(2, "转账审批");

    private final Integer value;

    private final String desc;

    FlowTemplateType(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public Integer getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Compares with equals on the stored code, so a null or unknown code matches nothing and
     * yields null instead of throwing; 2 yields TRANSFER.
     */
    public static FlowTemplateType getByValue(Integer value) {
        for (FlowTemplateType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
