package cn.mirevo.link.service;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.service.push.request.BatchPushMessageReq;
import cn.mirevo.link.service.push.request.ClickLoadResourceReq;
import cn.mirevo.link.service.push.request.RevokeMsgReq;

import java.util.List;

/**
 * The device platform's message sending: pushes messages into a hosted account's chat, loads a
 * message's media and revokes a sent message.
 */
public interface MessageService {

    /**
     * Sends the request's messages in order; the answer holds one response per message.
     */
    BaseResponse<List<BaseResponse>> batchPush(BatchPushMessageReq req);

    BaseResponse clickLoadResource(ClickLoadResourceReq req);

    BaseResponse revokeMsg(RevokeMsgReq req);
}
