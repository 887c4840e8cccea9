package cn.mirevo.standin.link;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.service.MessageService;
import cn.mirevo.link.service.push.request.BaseSendReq;
import cn.mirevo.link.service.push.request.BatchPushMessageReq;
import cn.mirevo.link.service.push.request.ClickLoadResourceReq;
import cn.mirevo.link.service.push.request.RevokeMsgReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the device platform's message service (the phones that run hosted WeChat Work
 * accounts): records every push it is asked for and answers each message with its own request id,
 * as the platform does once a push is queued. A push without an account, a chat or messages is
 * refused with code 1. Loading a message's media and revoking a message are answered with a request
 * id for a message it pushed and refused with code 1 for any other.
 */
@Service
public class LinkMessageStandIn implements MessageService {

    private final List<BatchPushMessageReq> pushed = new CopyOnWriteArrayList<>();
    private final Set<String> messageIds = ConcurrentHashMap.newKeySet();
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();

    @Override
    public BaseResponse<List<BaseResponse>> batchPush(BatchPushMessageReq req) {
        if (StringUtils.isAnyBlank(req.getWeworkId(), req.getTargetId()) || req.getList() == null
                || req.getList().isEmpty()) {
            return new BaseResponse<>(1L, "weworkId, targetId and list are required", null, null);
        }
        pushed.add(req);
        List<BaseResponse> each = new ArrayList<>();
        for (BaseSendReq ignored : req.getList()) {
            String id = UUID.randomUUID().toString();
            messageIds.add(req.getWeworkId() + ":" + id);
            each.add(new BaseResponse<>(0L, "ok", null, id));
        }
        return new BaseResponse<>(0L, "ok", each, UUID.randomUUID().toString());
    }

    /** The pushes accepted for a hosted account, oldest first. */
    public List<BatchPushMessageReq> pushedBy(String weworkId) {
        return pushed.stream().filter(r -> weworkId.equals(r.getWeworkId())).collect(Collectors.toList());
    }

    @Override
    public BaseResponse clickLoadResource(ClickLoadResourceReq req) {
        return knownMessage(req.getWeworkId(), req.getMsgRequestId());
    }

    @Override
    public BaseResponse revokeMsg(RevokeMsgReq req) {
        BaseResponse resp = knownMessage(req.getWeworkId(), req.getMsgRequestId());
        if (resp.getCode() == 0) {
            revoked.add(req.getMsgRequestId());
        }
        return resp;
    }

    public boolean isRevoked(String msgRequestId) {
        return revoked.contains(msgRequestId);
    }

    private BaseResponse knownMessage(String weworkId, String msgRequestId) {
        if (!messageIds.contains(weworkId + ":" + msgRequestId)) {
            return new BaseResponse<>(1L, "no such message", null, null);
        }
        return new BaseResponse<>(0L, "ok", null, UUID.randomUUID().toString());
    }
}
