package com.kuaike.scrm.teladdfriend.service;

import com.kuaike.scrm.teladdfriend.dto.TelAddFriendAddReqDto;

/**
 * Add-friend tasks the members work through on their own phones.
 */
public interface TelAddFriendService {

    /** Adds the numbers to the task (a new one when no number is given); answers the task number. */
    String add(TelAddFriendAddReqDto reqDto);
}
