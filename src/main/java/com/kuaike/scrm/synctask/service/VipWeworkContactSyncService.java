package com.kuaike.scrm.synctask.service;

/**
 * Brings the contacts the hosted accounts reported together with the corp's contacts.
 */
public interface VipWeworkContactSyncService {

    void sync();
}
