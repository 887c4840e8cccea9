package cn.mirevo.scrm.vip.dto.resp;

import java.util.Date;

import lombok.Data;

/**
 * 搜索聊天记录 每个对应相对应的返回对象
 */
@Data
public class SearchMsgResp {
    /**
     * 会话id
     */
    private String conversationId;

    /**
     * 公司名称
     */
    private String corpName;

    /**
     * 成员名称
     */
    private String talkerName;

    /**
     * 外部联系人备注
     */
    private String talkerRemark;

    /**
     * 会话类型
     */
    private Integer talkerType;

    /**
     * 命中消息条数
     */
    private Integer matchCount;

    /**
     * 外部联系人头像
     */
    private String avatar;

    /**
     * 外部联系人类型
     */
    private Integer externalType;

    /**
     * 最新一条命中消息摘要
     */
    private String lastMsgDigest;

    /**
     * 最新一条命中消息发送时间
     */
    private Date lastMsgSendTime;
}
