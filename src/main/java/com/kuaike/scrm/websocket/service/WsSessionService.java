package com.kuaike.scrm.websocket.service;

import java.util.List;
import java.util.Set;

/**
 * The websocket gateway's sessions.
 */
public interface WsSessionService {

    /** The accounts of these users that have a live session. */
    List<String> getOnlineUserAccounts(Set<Long> userIds);
}
