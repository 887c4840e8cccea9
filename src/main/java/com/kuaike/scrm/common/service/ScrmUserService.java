package com.kuaike.scrm.common.service;

import java.util.Collection;
import java.util.Map;

/**
 * The users of SCRM.
 */
public interface ScrmUserService {

    /** Names by user id, for the ids that exist. */
    Map<Long, String> getNameByIds(Collection<Long> userIds);

    /** The WeWork user number of a user, null if none. */
    String getWeworkUserNumByUserId(Long userId);
}
