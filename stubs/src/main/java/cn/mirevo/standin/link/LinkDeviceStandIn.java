package cn.mirevo.standin.link;

import cn.mirevo.link.common_dto.dto.BaseRequest;
import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.dto.ResponseCodeType;
import cn.mirevo.link.service.ContactService;
import cn.mirevo.link.service.OperateService;
import cn.mirevo.link.service.contact.request.AddFriendByConReq;
import cn.mirevo.link.service.contact.request.AddFriendByPhoneReq;
import cn.mirevo.link.service.contact.request.DelContactReq;
import cn.mirevo.link.service.request.QueryRuleRequest;
import cn.mirevo.link.service.response.QueryRuleData;
import cn.mirevo.link.service.response.WeworkStatusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the device platform's account and contact operations (the phones that run hosted
 * WeChat Work accounts). An account is online once its phone has logged in ({@link #login}) and
 * until it is banned; each online account may add {@link #DAILY_ADD_FRIENDS} friends a day. Add and
 * delete requests of an online account are queued (recorded) and answered with their request id;
 * those of an offline one are answered WEWORK_OFFLINE.
 */
@Service
public class LinkDeviceStandIn implements OperateService, ContactService {

    public static final int DAILY_ADD_FRIENDS = 20;

    private final Set<String> online = ConcurrentHashMap.newKeySet();
    private final Set<String> banned = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> addsToday = new ConcurrentHashMap<>();
    private final List<BaseRequest> requests = new CopyOnWriteArrayList<>();

    /** The account's phone logs in: it comes online (and is no longer banned). */
    public void login(String weworkId) {
        banned.remove(weworkId);
        online.add(weworkId);
    }

    public boolean isBanned(String weworkId) {
        return banned.contains(weworkId);
    }

    /** The operations asked of an account, oldest first. */
    public List<BaseRequest> requestsOf(String weworkId) {
        return requests.stream().filter(r -> weworkId.equals(r.getWeworkId())).collect(Collectors.toList());
    }

    @Override
    public BaseResponse<List<WeworkStatusInfo>> queryWeworksStatus(Long bizId, List<String> weworkIds) {
        if (bizId == null) {
            return new BaseResponse<>(1L, "bizId is required", null, null);
        }
        List<WeworkStatusInfo> list = new ArrayList<>();
        for (String id : weworkIds) {
            list.add(new WeworkStatusInfo(id, online.contains(id)));
        }
        return new BaseResponse<>(0L, "ok", list, UUID.randomUUID().toString());
    }

    @Override
    public BaseResponse banAccount(BaseRequest request) {
        if (StringUtils.isBlank(request.getWeworkId())) {
            return new BaseResponse<>(1L, "weworkId is required", null, null);
        }
        requests.add(request);
        banned.add(request.getWeworkId());
        online.remove(request.getWeworkId());
        return new BaseResponse<>(0L, "ok", null, UUID.randomUUID().toString());
    }

    @Override
    public BaseResponse<QueryRuleData> queryRuleData(QueryRuleRequest request) {
        Map<String, Integer> left = new HashMap<>();
        for (String id : request.getWeworkIds()) {
            left.put(id, DAILY_ADD_FRIENDS - addsToday.getOrDefault(id, 0));
        }
        QueryRuleData data = new QueryRuleData();
        data.setWeworkOpLeftMap(left);
        return new BaseResponse<>(0L, "ok", data, UUID.randomUUID().toString());
    }

    @Override
    public BaseResponse<?> addFriendByPhone(AddFriendByPhoneReq req) {
        if (StringUtils.isBlank(req.getPhoneNum())) {
            return new BaseResponse<>(1L, "phoneNum is required", null, null);
        }
        BaseResponse<?> resp = queue(req);
        if (resp.getCode() == 0) {
            addsToday.merge(req.getWeworkId(), 1, Integer::sum);
        }
        return resp;
    }

    @Override
    public BaseResponse<?> addFriendByCon(AddFriendByConReq req) {
        return queue(req);
    }

    @Override
    public BaseResponse<?> deleteExternalContact(DelContactReq req) {
        if (StringUtils.isBlank(req.getTargetId())) {
            return new BaseResponse<>(1L, "targetId is required", null, null);
        }
        return queue(req);
    }

    private BaseResponse<?> queue(BaseRequest req) {
        if (!online.contains(req.getWeworkId())) {
            return new BaseResponse<>((long) ResponseCodeType.WEWORK_OFFLINE.getCode(), ResponseCodeType.WEWORK_OFFLINE.getDesc(),
                    null, UUID.randomUUID().toString());
        }
        requests.add(req);
        return new BaseResponse<>(0L, "ok", null, UUID.randomUUID().toString());
    }
}
