package com.kuaike.scrm.vip.service;

import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.Collection;
import java.util.List;

/**
 * The messages of the hosted accounts' chats, as the messaging layer stored them.
 */
public interface WeworkCommonMessageService {

    /** The messages of a corp with these request ids. */
    List<WeworkMessage> queryListByRequestIds(String corpId, Collection<String> requestIds);
}
