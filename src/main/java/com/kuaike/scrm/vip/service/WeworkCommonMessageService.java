package com.kuaike.scrm.vip.service;

import com.kuaike.scrm.vip.service.impl.WeworkMessageCondition;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.Collection;
import java.util.List;

/**
 * The messages of the hosted accounts' chats, as the messaging layer stored them.
 */
public interface WeworkCommonMessageService {

    /** The messages of a corp with these request ids. */
    List<WeworkMessage> queryListByRequestIds(String corpId, Collection<String> requestIds);

    /** The message with this id; null when there is none. */
    WeworkMessage selectByPrimaryKeyFromES(String msgId);

    /** A page of a conversation's messages before (direction true) or after the send time, newest first. */
    List<WeworkMessage> selectVipMsgByCondition(WeworkMessageCondition condition);

    /** Marks the corp's messages with these request ids revoked. */
    void updateRevokeByRequestIds(String corpId, Collection<String> requestIds);
}
