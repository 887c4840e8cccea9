package com.kuaike.scrm.synctask.service;

/**
 * Brings the groups the hosted accounts reported together with the corp's groups.
 */
public interface VipWeworkChatRoomSyncService {

    void sync();
}
