/*
 * Describes one contact or group chat found by a conversation search, with its names, company
 * details, the names that matched the query and its latest message preview.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class SearchContactResp {

    /**
     * 联系人ID
     */
    private String talkerId;

    /**
     * 联系人名称
     */
    private String talkerName;

    /**
     * 联系人备注
     */
    private String talkerRemark;

    /**
     * 联系人类型: 1联系人 2群聊
     */
    private Integer talkerType;

    /**
     * 联系人头像Url
     */
    private String avatar;

    /**
     * 成员备注
     */
    private String remark;

    /**
     * 公司名称
     */
    private String corpName;

    /**
     * 公司全称
     */
    private String corpFullName;

    /**
     * 客户类型： 0外部联系人 1企业内部成员
     */
    private Integer externalType;

    private Integer type;

    /**
     * 会话id
     */
    private String conversationId;

    /**
     * 命中的群名称或者客户备注名
     */
    private List<String> hitNames;

    /**
     * 消息摘要
     */
    private String lastMsgDigest;

    /**
     * 消息发送时间
     */
    private Date lastMsgSendTime;

}
