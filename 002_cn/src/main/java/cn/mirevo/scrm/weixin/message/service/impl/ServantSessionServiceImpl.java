/*
 * Tracks servant sessions, the rows that tie a client session to whoever is serving it, stored
 * through the servant-session mapper. Creation writes an OPEN row whose latest and expire times
 * come from one timestamp, refresh moves both forward, and destroy marks rows CLOSE instead of
 * deleting them. A transfer closes the open row of a client session and inserts a new row for
 * another user in the same transaction. Validity is judged in memory by isValid from status and
 * latest time, while the current-servant lookups chain a 48-hour client-session query, get, and a
 * HUMAN type check.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.enums.ServantType;
import cn.mirevo.scrm.weixin.enums.SessionStatus;
import cn.mirevo.scrm.weixin.message.service.OfficialAccountMessageService;
import cn.mirevo.scrm.weixin.message.service.ServantSessionService;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountClientSession;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountServantSession;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountServantSessionCriteria;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountClientSessionMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountServantSessionMapper;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Servant session service
 */
@Service
public class ServantSessionServiceImpl implements ServantSessionService {

    private static final Logger log = LoggerFactory.getLogger(ServantSessionServiceImpl.class);

    /**
     * Used only by the two current-servant lookups, to find the client session of an appId/openId
     * pair within the look-back window passed to getSession.
     */
    @Resource
    private OfficialAccountClientSessionMapper officialAccountClientSessionMapper;

    /**
     * Backs every read and write of servant sessions in this class.
     */
    @Resource
    private OfficialAccountServantSessionMapper officialAccountServantSessionMapper;

    /**
     * Used only by queryLatestCustomerService, which reads the user id off the latest message.
     */
    @Autowired
    private OfficialAccountMessageService        messageService;

    /**
     * Query by client session id
     * @param clientSessionId client session id
     * @return session
     */
    @Override
    public OfficialAccountServantSession get(Long clientSessionId) {
        // The lookup is keyed by the client session, not the servant session's own id, and returns
        // whatever single row the mapper picks for it.
        log.info("get servant session with clientSessionId={}", clientSessionId);
        Preconditions.checkArgument(clientSessionId != null, "clientSessionId is null");
        return officialAccountServantSessionMapper.getByClientSessionId(clientSessionId);
    }

    @Override
    public OfficialAccountServantSession getById(Long id) {
        log.info("get servant session with id={}", id);
        Preconditions.checkArgument(id != null, "id is null");
        return officialAccountServantSessionMapper.selectByPrimaryKey(id);
    }

    /**
     * Check valid  session
     * @param session   session
     * @param idleExpireTime idle time for session
     * @return valid or not
     */
    @Override
    public boolean isValid(OfficialAccountServantSession session, Long idleExpireTime) {
        // A session is rejected when it is absent, has no status or a CLOSE status, has no latest
        // time, or has been idle longer than idleExpireTime.
        if (session == null) {
            return false;
        }
        if (session.getStatus() == null || session.getStatus() == SessionStatus.CLOSE.getValue()) {
            return false;
        }
        if (session.getLatestTime() == null) {
            return false;
        }
        // Example: latest time 10:00:00 with an idleExpireTime of 1,800,000 ms stays valid through
        // 10:30:00 exactly, because only a strictly later now fails.
        long now = System.currentTimeMillis();
        long latestTime = session.getLatestTime().getTime();
        // idleExpireTime is unboxed here, so a null value throws instead of returning false.
        if (now > latestTime + idleExpireTime) {
            // idle time too long
            return false;
        }
        return true;
    }

    /**
     * Query session by app id and open id
     * @param appId app id
     * @param openId user open id
     * @return session
     */
    @Override
    public OfficialAccountServantSession queryValidateByAppIdOpenId(String appId, String openId) {
        // Both ids must be non-empty. The mapper call decides which row counts as valid, because
        // no status or time check is made here.
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId is null or empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(openId), "openId is null or empty");
        return officialAccountServantSessionMapper.queryByAppIdOpenId(appId, openId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public OfficialAccountServantSession create(Long clientSessionId, long idleExpireTime, ServantType type, Long timestamp) {
        log.info("create servant session with clientSessionId={},expireTime={}, type={}, timestamp={}", clientSessionId, idleExpireTime, type, timestamp);
        Preconditions.checkArgument(clientSessionId != null, "clientSessionId is null");
        Preconditions.checkArgument(type != null, "type is null");
        // A missing timestamp means the session starts now. A message create time can be passed
        // instead, so the times track the message rather than the moment of insertion.
        if (timestamp == null) {
            timestamp = System.currentTimeMillis();
        }
        OfficialAccountServantSession session = new OfficialAccountServantSession();
        session.setClientSessionId(clientSessionId);
        session.setType(type.getValue());
        session.setLatestTime(new Date(timestamp));
        // Expiry is an absolute date, the start plus the idle duration. For example, a timestamp
        // of 1,000 and an idle time of 600,000 ms give 601,000.
        session.setExpireTime(new Date(timestamp + idleExpireTime));
        session.setStatus(SessionStatus.OPEN.getValue());
        session.setNewMsgTime(new Date(timestamp));
        // Selective insert writes only the fields set above, so other columns keep their database
        // defaults.
        officialAccountServantSessionMapper.insertSelective(session);
        return session;
    }


    /**
     * Same as the create above, but the row also records the serving user. A null userId is
     * accepted and simply leaves that field unset.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OfficialAccountServantSession create(Long clientSessionId, long idleExpireTime,
                                                ServantType type, Long timestamp, Long userId) {
        log.info("create servant session with clientSessionId={}, expireTime={} ,type={}, timestamp={}, userId={}",
                clientSessionId, idleExpireTime, type, timestamp, userId);
        Preconditions.checkArgument(clientSessionId != null, "clientSessionId is null");
        Preconditions.checkArgument(type != null, "type is null");
        if (timestamp == null) {
            timestamp = System.currentTimeMillis();
        }
        OfficialAccountServantSession session = new OfficialAccountServantSession();
        session.setClientSessionId(clientSessionId);
        session.setUserId(userId);
        session.setType(type.getValue());
        session.setLatestTime(new Date(timestamp));
        session.setExpireTime(new Date(timestamp + idleExpireTime));
        session.setStatus(SessionStatus.OPEN.getValue());
        session.setNewMsgTime(new Date(timestamp));
        officialAccountServantSessionMapper.insertSelective(session);
        return session;
    }

    /**
     * Closes rather than deletes. Selective update writes only status and update time, leaving the
     * rest of the row untouched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void destroy(Long id) {
        log.info("destroy servant session with id={}", id);
        Preconditions.checkArgument(id != null, "id is null or empty");
        OfficialAccountServantSession record = new OfficialAccountServantSession();
        record.setId(id);
        record.setStatus(SessionStatus.CLOSE.getValue());
        record.setUpdateTime(new Date());
        officialAccountServantSessionMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void destroy(List<Long> ids) {
        log.info("destroy servant session with ids={}", ids);
        // A null or empty list is rejected before building the IN condition, so a batch close can
        // never target an empty id set.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(ids), "ids is null or empty");
        OfficialAccountServantSessionCriteria condition = new OfficialAccountServantSessionCriteria();
        condition.createCriteria().andIdIn(ids);
        OfficialAccountServantSession record = new OfficialAccountServantSession();
        record.setStatus(SessionStatus.CLOSE.getValue());
        record.setUpdateTime(new Date());
        // All matching rows get the same CLOSE status and update time in one statement.
        officialAccountServantSessionMapper.updateByExampleSelective(record, condition);

    }

    /**
     * refresh session by id
     * @param id session id
     * @param expireTime expire duration in milliseconds
     * @param timestamp message create time
     */
    @Override
    public void refresh(Long id, Long expireTime, Long timestamp) {
        // update session->latest_time,expire_time
        log.info("refresh servant session with id={},expireTime={}, timestamp={}", id, expireTime, timestamp);
        // As in create, the new expiry is the message time plus the duration, so an older
        // timestamp can give an expiry already in the past.
        if (timestamp == null) {
            timestamp = System.currentTimeMillis();
        }
        OfficialAccountServantSession session = new OfficialAccountServantSession();
        session.setId(id);
        session.setLatestTime(new Date(timestamp));
        session.setExpireTime(new Date(timestamp + expireTime));
        session.setUpdateTime(new Date());
        // Only latest time, expire time and update time are written, and status is not changed.
        // Refreshing a closed row therefore leaves it closed.
        officialAccountServantSessionMapper.updateByPrimaryKeySelective(session);

        officialAccountServantSessionMapper.queryAppOpenUserIdById(id);

    }

    /**
     * transfer servant session
     * @param fromSessionId client session Id
     * @param toUserId  target user id
     * @return affected size
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int transferServantSession(Long fromSessionId, String toUserId) {
        log.info("transferServantSession with fromSessionId={},toUserId={}", fromSessionId, toUserId);
        // toUserId arrives as a string but is parsed with Long.valueOf below, so a non-numeric
        // value throws before anything is written.
        Preconditions.checkArgument(fromSessionId != null,  "fromSessionId can not be null or empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(toUserId),  "toUserId can not be null or empty");
        OfficialAccountServantSession condition = new OfficialAccountServantSession();
        condition.setClientSessionId(fromSessionId);
        condition.setStatus(0);
        condition.setIsDel(0);
        // The open, not-deleted row of the client session is looked up by example. With no such
        // row nothing changes and 0 is returned.
        OfficialAccountServantSession result = officialAccountServantSessionMapper.selectOne(condition);
        if (result == null) {
            return 0;
        }
        result.setStatus(SessionStatus.CLOSE.getValue());
        result.setUpdateTime(new Date());
        OfficialAccountServantSession newItem = new OfficialAccountServantSession();
        newItem.setIsDel(0);
        newItem.setClientSessionId(result.getClientSessionId());
        newItem.setStatus(0);
        newItem.setType(1);
        newItem.setLatestTime(new Date());
        // The new row keeps the old row's expiry but takes the current time as its latest time, so
        // the transfer does not extend the session.
        newItem.setExpireTime(result.getExpireTime());
        newItem.setUserId(Long.valueOf(toUserId));
        // The insert runs before the old row is closed, and both share the transaction, so a
        // failure in either rolls back both.
        int count = officialAccountServantSessionMapper.insertSelective(newItem);
        officialAccountServantSessionMapper.updateByPrimaryKeySelective(result);
        // The count reflects only the inserted row, not the update of the closed one.
        return count;
    }


    @Override
    public Long queryLatestCustomerService(String appId, String openId) {
        log.info("queryLatestCustomerService with appId={},openId={}", appId, openId);
        // Note the argument order, openId before appId. A customer with no messages yields null.
        OfficialAccountMessage message = messageService.queryLatestByOpenIdAppId(openId, appId);
        if (message == null) {
            return null;
        }
        return message.getUserId();
    }

    @Override
    public List<OfficialAccountServantSession> queryValidateSession(String appId, String openId, Long userId) {
        // All three keys are required. The mapper returns every session it treats as valid for
        // this user, possibly none.
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId is null or empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(openId), "openId is null or empty");
        Preconditions.checkArgument(userId != null,   "userId is null");
        return officialAccountServantSessionMapper.queryValidateSession(openId, appId, userId);
    }

    @Override
    public OfficialAccountServantSession getLatestByClientSession(Long id) {
        Preconditions.checkArgument(id != null,  "client session id is null");
        // Unlike get, this asks the mapper for the most recent servant session of the client
        // session.
        return officialAccountServantSessionMapper.getLatestByClientSessionId(id);
    }

    /**
     * Returns the user id only when the client session's servant session is of HUMAN type, and
     * null otherwise, including when no client session exists in the window.
     */
    @Override
    public Long getCurrentServantId(String appId, String openId) {
        // client session within the last 48 hours
        OfficialAccountClientSession clientSession = officialAccountClientSessionMapper.getSession(openId, appId,
                172800000L);
        OfficialAccountServantSession servantSession = null;
        if (clientSession != null) {
            servantSession = get(clientSession.getId());
            // The type is compared with ==, so a servant session with a null type unboxes and
            // throws.
            if (servantSession != null && ServantType.HUMAN.getValue() == servantSession.getType()) {
                // 某个员工会话
                return servantSession.getUserId();
            }
        }
        return null;
    }

    @Override
    public OfficialAccountServantSession getServingConversation(String appId, String openId) {
        // isNoneBlank also rejects whitespace-only ids, which is stricter than the isNotEmpty
        // checks elsewhere.
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId));
        Preconditions.checkArgument(StringUtils.isNoneBlank(openId));
        // client session within the last 48 hours
        OfficialAccountClientSession clientSession = officialAccountClientSessionMapper.getSession(openId, appId,
                172800000L);
        // Returns the servant session only if it has both times, has not passed its stored expiry,
        // is not closed and is HUMAN. Otherwise it returns null.
        if (clientSession != null) {
            OfficialAccountServantSession servantSession = get(clientSession.getId());
            // The idle time is taken from the session's stored expiry, so isValid accepts the
            // session until that expiry has passed.
            if (servantSession != null && servantSession.getLatestTime() != null
                    && servantSession.getExpireTime() != null
                    && isValid(servantSession, servantSession.getExpireTime().getTime()
                            - servantSession.getLatestTime().getTime())
                    && servantSession.getType() == ServantType.HUMAN.getValue()) {
                return servantSession;
            }
        }
        return null;
    }
}
