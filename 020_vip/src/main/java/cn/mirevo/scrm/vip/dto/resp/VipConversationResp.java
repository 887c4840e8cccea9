/*
 * Holds one conversation's data as a plain response object; Lombok's @Data generates getters,
 * setters, equals, hashCode and toString, and Serializable allows Java serialization.
 */
package cn.mirevo.scrm.vip.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class VipConversationResp implements Serializable {
    /**
     * An explicit value stops Java serialization from deriving one from the class structure.
     */
    private static final long serialVersionUID = 1L;
    private String talkerId;
    private String weworkUserId;
    private String conversationId;
    private String talkerName;
    private String corpName;
    private String corpFullName;
    private String talkerRemark;
    private String avatar;
    private Integer type;
    private Integer talkerType;
    private String senderName;
    private String lastMsgDigest;
    private Date lastMsgSendTime;
    private Integer isTop;
    private Integer isZombieFans;
    private Integer isDeleted;
    private Integer externalType;
    private Integer isLevel;
    private Integer isDismiss;
}
