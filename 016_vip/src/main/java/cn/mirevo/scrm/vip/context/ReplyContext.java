/*
 * Mutable holder of identifiers and message text; Lombok generates accessors, equals, hashCode and
 * toString over every field, so two contexts are equal only when all values match.
 */
package cn.mirevo.scrm.vip.context;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
@Setter
public class ReplyContext {

    private String requestId;
    private String weworkId;
    private Long bizId;
    private String weworkDigitId;
    private String corpDigitId;
    private String corpIdStr;
    private String corpId;
    private String weworkUserId;
    private String weworkUserNum;
    private Integer conType;
    private String conId;
    private String appInfo;
    private String senderId;
    private String chatRoomId;
    private String owner;
    /**
     * For a primitive boolean with an is prefix, Lombok names the accessors isChatRoomOwner and
     * setChatRoomOwner.
     */
    private boolean isChatRoomOwner;

    /**
     * Lombok does not generate an accessor that already exists, so these hand-written ones are
     * used.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Starts as true, so a new context stays locked until setLocked(false) is called.
     */
    private boolean locked = true;

    private Long planId;     //计划Id
    private Long planGroupId;     //计划组Id
    private String contactId;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPureMsg() {
        return pureMsg;
    }

    public void setPureMsg(String pureMsg) {
        this.pureMsg = pureMsg;
    }

    private String msg;
    private String pureMsg;
}
