package com.kuaike.scrm.websocket.service;

import com.kuaike.scrm.websocket.service.dto.WsPushReq;
import com.kuaike.scrm.websocket.service.dto.WsRestResponse;

/**
 * The websocket gateway's push to a user's browser sessions.
 */
public interface WsPushService {

    WsRestResponse<String> push(WsPushReq req);
}
