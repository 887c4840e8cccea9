package com.kuaike.scrm.remind.service;

/**
 * Reminders to members, sent as messages of the corp's own application.
 */
public interface RemindService {

    /** Sends the text to the member; answers the message id. */
    String asyncSendMsg(String corpId, String weworkUserId, String content);
}
