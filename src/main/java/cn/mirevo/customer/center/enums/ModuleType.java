/*
 * Source modules with int codes 1 to 6. Codes 1–4 are marketing modules; 5 covers mobile remarks
 * and 6 covers wework authorisation. There is no lookup from code.
 */
package cn.mirevo.customer.center.enums;

/**
 * 事件或修改来自的业务模块
 */
public enum ModuleType {
    MARKETING_PLAN(1, "营销计划"),
    RADAR(2, "营销雷达"),
    DYNAMIC_FORM(3, "动态表单"),
    LIVE(4, "直播"),
    REMARK_MOBILE(5, "备注手机号"),
    WEWORK_AUTH(6, "企微授权");

    private final int code;

    private final String desc;

    ModuleType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
