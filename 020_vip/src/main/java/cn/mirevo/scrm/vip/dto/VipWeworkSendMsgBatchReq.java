/*
 * Batch send request: a list of uniform messages for one talker, a contact or a group chosen by
 * talkerType, from one account, with members to @ when sending to a group.
 */
package cn.mirevo.scrm.vip.dto;

import com.kuaike.scrm.common.dto.jsmsg.UniformMsgDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VipWeworkSendMsgBatchReq implements Serializable {
    private static final long serialVersionUID = 7010805444060388273L;

    /**
     * 企微id
     */
    private String weworkId;

    /**
     * 聊天对象id
     */
    private String talkerId;

    /**
     * 聊天对象类型,1:联系人,2:群聊
     */
    private Integer talkerType;

    /**
     * 群内@谁
     */
    private List<String> atMembers;

    /**
     * 消息内容
     */
    private List<UniformMsgDto> messageList;

}
