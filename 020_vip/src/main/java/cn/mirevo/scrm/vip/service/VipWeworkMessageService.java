/*
 * Declares message operations for VIP accounts: batch sending that returns a list of strings,
 * history lookup into a MessageListRespDto, contact detail lookup, synchronous record loading,
 * clearing records and revoking a message.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.ContactDetailReq;
import cn.mirevo.scrm.vip.dto.VipWeworkMsgReq;
import cn.mirevo.scrm.vip.dto.VipWeworkSendMsgBatchReq;
import cn.mirevo.scrm.vip.dto.req.SyncLoadReq;
import cn.mirevo.scrm.vip.dto.req.VipRevokeMsgReq;

import com.kuaike.scrm.common.dto.MessageListRespDto;
import com.kuaike.scrm.wework.contact.dto.ContactRelationDetailDto;

import java.util.List;

public interface VipWeworkMessageService {
    /**
     * 发送消息
     */
    List<String> sendMessageBatch(VipWeworkSendMsgBatchReq vipWeworkSendMsg);

    /**
     * 获取历史消息
     *
     * @param msgReq 参数
     * @return 消息列表
     */
    MessageListRespDto messageList(VipWeworkMsgReq msgReq);

    /**
     * Returns the contact relationship detail selected by the request.
     */
    ContactRelationDetailDto contactDetail(ContactDetailReq contactDetailReq);

    /**
     * 同步加载聊天记录
     */
    String syncLoad(SyncLoadReq syncLoadReq);

    /**
     * 清空聊天记录
     */
    void clearRecord();

    /**
     * 撤回消息
     */
    String revokeMsg(VipRevokeMsgReq revokeMsgReq);
}
