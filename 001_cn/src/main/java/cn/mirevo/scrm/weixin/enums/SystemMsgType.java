/*
 * Names the system message kinds, a service transfer and a fan unfollowing, each with a string
 * name read through getName.
 */
package cn.mirevo.scrm.weixin.enums;

/**
 * <p>
 * 系统消息类型
 * </p>
 */
public enum SystemMsgType {

    /** 客户服务转接 */
    CUSTOMER_SERVICE_TRANSFER("transfer"),

    /** 粉丝取关公众号 */
    FANS_UNSUBSCRIBE("fansUnsubscribe"),
    ;

    String name;

    SystemMsgType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
