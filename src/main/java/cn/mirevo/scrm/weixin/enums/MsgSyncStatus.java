package cn.mirevo.scrm.weixin.enums;

/**
 * 消息同步到微信的状态: a message the account sends is PENDING until WeChat has taken it.
 */
public enum MsgSyncStatus {
    PENDING(0, "发送中"),
    SUCCESS(1, "发送成功"),
    FAILED(2, "发送失败");

    private final Integer value;

    private final String desc;

    MsgSyncStatus(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public Integer getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
