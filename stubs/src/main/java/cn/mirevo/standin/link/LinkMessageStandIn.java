package cn.mirevo.standin.link;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.service.MessageService;
import cn.mirevo.link.service.push.request.BaseSendReq;
import cn.mirevo.link.service.push.request.BatchPushMessageReq;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the device platform's message service (the phones that run hosted WeChat Work
 * accounts): records every push it is asked for and answers each message with its own request id,
 * as the platform does once a push is queued. A push without an account, a chat or messages is
 * refused with code 1.
 */
@Service
public class LinkMessageStandIn implements MessageService {

    private final List<BatchPushMessageReq> pushed = new CopyOnWriteArrayList<>();

    @Override
    public BaseResponse<List<BaseResponse>> batchPush(BatchPushMessageReq req) {
        if (StringUtils.isAnyBlank(req.getWeworkId(), req.getTargetId()) || req.getList() == null
                || req.getList().isEmpty()) {
            return new BaseResponse<>(1L, "weworkId, targetId and list are required", null, null);
        }
        pushed.add(req);
        List<BaseResponse> each = new ArrayList<>();
        for (BaseSendReq ignored : req.getList()) {
            each.add(new BaseResponse<>(0L, "ok", null, UUID.randomUUID().toString()));
        }
        return new BaseResponse<>(0L, "ok", each, UUID.randomUUID().toString());
    }

    /** The pushes accepted for a hosted account, oldest first. */
    public List<BatchPushMessageReq> pushedBy(String weworkId) {
        return pushed.stream().filter(r -> weworkId.equals(r.getWeworkId())).collect(Collectors.toList());
    }
}
