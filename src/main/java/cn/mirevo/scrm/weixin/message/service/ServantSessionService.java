/*
 * Declares the operations on servant sessions, each bound to a client session and a ServantType.
 * It covers lookup by id, by client session, or by appId and openId; validity checks against an
 * idle expiry; creation with or without a user id; refresh; transfer to another user; and destroy,
 * singly or in a batch.
 */
package cn.mirevo.scrm.weixin.message.service;

import cn.mirevo.scrm.weixin.enums.ServantType;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountServantSession;

import java.util.List;

/**
 * 客服会话: who serves a fan within a client session (a staff member or the system)
 */
public interface ServantSessionService {

    OfficialAccountServantSession get(Long clientSessionId);

    OfficialAccountServantSession getById(Long id);

    /**
     * The idle expiry is passed in by the caller, so the same session can be judged valid under
     * one limit and invalid under another.
     */
    boolean isValid(OfficialAccountServantSession session, Long idleExpireTime);

    OfficialAccountServantSession queryValidateByAppIdOpenId(String appId, String openId);

    OfficialAccountServantSession create(Long clientSessionId, long idleExpireTime, ServantType type, Long timestamp);

    /**
     * Same as the create above, plus the id of the serving user.
     */
    OfficialAccountServantSession create(Long clientSessionId, long idleExpireTime, ServantType type, Long timestamp, Long userId);

    void destroy(Long id);

    void destroy(List<Long> ids);

    void refresh(Long id, Long expireTime, Long timestamp);

    /**
     * Returns an int count, while the target user id is passed as a String.
     */
    int transferServantSession(Long fromSessionId, String toUserId);

    Long queryLatestCustomerService(String appId, String openId);

    List<OfficialAccountServantSession> queryValidateSession(String appId, String openId, Long userId);

    OfficialAccountServantSession getLatestByClientSession(Long id);

    Long getCurrentServantId(String appId, String openId);

    OfficialAccountServantSession getServingConversation(String appId, String openId);
}
