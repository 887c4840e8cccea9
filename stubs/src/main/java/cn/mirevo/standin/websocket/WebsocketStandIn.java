package cn.mirevo.standin.websocket;

import com.kuaike.scrm.websocket.service.WsPushService;
import com.kuaike.scrm.websocket.service.WsSessionService;
import com.kuaike.scrm.websocket.service.dto.WsPushReq;
import com.kuaike.scrm.websocket.service.dto.WsRestResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the websocket gateway: users with a browser session open ({@link #connect}) and the
 * pushes it delivered; a push to an account without a session is answered code 1.
 */
@Service
public class WebsocketStandIn implements WsPushService, WsSessionService {

    private final Map<Long, String> sessions = new ConcurrentHashMap<>();
    private final List<WsPushReq> pushed = new CopyOnWriteArrayList<>();

    public void connect(Long userId, String account) {
        sessions.put(userId, account);
    }

    public List<WsPushReq> pushedTo(String account) {
        return pushed.stream().filter(p -> account.equals(p.getAccount())).collect(Collectors.toList());
    }

    @Override
    public List<String> getOnlineUserAccounts(Set<Long> userIds) {
        return userIds.stream().map(sessions::get).filter(a -> a != null).collect(Collectors.toList());
    }

    @Override
    public WsRestResponse<String> push(WsPushReq req) {
        if (!sessions.containsValue(req.getAccount())) {
            return new WsRestResponse<>(1, "no session", null);
        }
        pushed.add(req);
        return new WsRestResponse<>(0, "ok", req.getAccount());
    }
}
