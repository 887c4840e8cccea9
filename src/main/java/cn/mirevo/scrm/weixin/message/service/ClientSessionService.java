package cn.mirevo.scrm.weixin.message.service;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountClientSession;

/**
 * 粉丝会话: the 48-hour window in which the account may send a fan custom messages
 */
public interface ClientSessionService {

    OfficialAccountClientSession getOrCreate(String openId, String appId, Long latestTimestamp);

    boolean isValid(OfficialAccountClientSession session);

    OfficialAccountClientSession queryByFansId(String appId, String openId);

    OfficialAccountClientSession create(String openId, String appId);

    OfficialAccountClientSession create(String openId, String appId, Long latestTimestamp);

    void destroy(Long id);
}
