/*
 * Classifies message records by direction and origin, from fan messages the account receives to
 * system and mass sends, each with an integer code and label.
 */
package cn.mirevo.scrm.weixin.enums;

/**
 * @Desc 消息发送类别
 */
public  enum MsgSendType{

    /** 公众号接收到的粉丝消息 */
    RECV(0, "公众号接收到的粉丝消息"),
    /** 公众号(客服)发送给粉丝的消息 */
    SEND(1, "公众号(客服)发送给粉丝的消息"),
    /** 系统发送给客服的消息 */
    SYS_SEND_TO_CUSTOM_SERVICE(2, "系统发送给客服的消息"),
    /** 公众号(系统)发送给粉丝的消息 */
    SYS_SEND_FANS(3, "公众号(系统)发送给粉丝的消息"),
    /** 粉丝取关公众号 */
    SYS_FANS_UNSUBSCRIBE(4, "粉丝取关公众号"),
    /** 系统群发给粉丝的消息 */
    SYS_MASS_SEND_FANS(5, "系统群发给粉丝的消息"),
    
    ;

    /** 接受的值 */
    private int value;
    /** 描述 */
    private String desc;

    MsgSendType() {}

    MsgSendType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Returns the code given in the constant's declaration, from 0 for RECV to 5 for
     * SYS_MASS_SEND_FANS.
     */
    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
