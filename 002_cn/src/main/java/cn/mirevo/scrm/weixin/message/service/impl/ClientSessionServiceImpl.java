/*
 * Keeps the time-limited session between an official account (appId) and a fan (openId).
 * getOrCreate loads the stored session and closes it through destroy when isValid rejects it. It
 * then creates a fresh OPEN session or moves the live one forward through refresh. Expiry is
 * reckoned as latest time plus 172800000 ms. Closing a client session also closes its servant
 * sessions.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.enums.SessionStatus;
import cn.mirevo.scrm.weixin.message.service.ClientSessionService;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountClientSession;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountClientSessionMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountServantSessionMapper;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClientSessionServiceImpl implements ClientSessionService {
    private static final Logger log = LoggerFactory.getLogger(ClientSessionServiceImpl.class);

    @Resource
    private OfficialAccountClientSessionMapper clientSessionMapper;
    @Resource
    private OfficialAccountServantSessionMapper servantSessionMapper;

    /**
     * Returns an open session. A given timestamp becomes the new latest activity time. When the
     * timestamp is null, an existing valid session comes back unchanged, while a new one starts at
     * the current time.
     */
    @Override
    public OfficialAccountClientSession getOrCreate(String openId, String appId, Long latestTimestamp) {
        log.info("get client session with openId={}, appId={}", openId, appId);
        Preconditions.checkArgument(openId != null, "openId is null");
        Preconditions.checkArgument(appId != null, "appId is null");

        // 会话有效期 48 小时
        OfficialAccountClientSession session = clientSessionMapper.getSession(openId, appId, 172800000L);
        if (session == null) {
            return create(openId, appId, latestTimestamp);
        }

        //会话超时，数据库中存在，实际应该是不存在的，应该被定时任务处理掉，代码兼容一下
        if (!isValid(session)) {
            // The stale row is closed, together with its servant sessions, before the replacement
            // below is created.
            this.destroy(session.getId());
            session = null;
        }

        if (session == null) {
            session = create(openId, appId, latestTimestamp);
        } else if (latestTimestamp != null){
            refresh(session, latestTimestamp);
        }
        return session;
    }
    
    /**
     * Validity rests on status and latestTime only; the stored expireTime is not read. A null
     * status or a null latestTime counts as invalid.
     */
    @Override
    public boolean isValid(OfficialAccountClientSession session) {
        if (session == null) {
            return false;
        }

        //检查状态是否close
        if (session.getStatus() == null || session.getStatus() == SessionStatus.CLOSE.getValue()) {
            return false;
        }

        //检查是否超时
        if (session.getLatestTime() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        long latestTime = session.getLatestTime().getTime();
        // Example: latestTime 1,000,000 gives a limit of 173,800,000. A now of 173,800,001 fails
        // this test, while a now exactly equal to the limit still passes.
        if (now > latestTime + 172800000L) {
            return false;
        }

        return true;
    }

    /**
     * This is a plain lookup; it creates, refreshes and closes nothing, and it does not run
     * isValid on the result.
     */
    @Override
    public OfficialAccountClientSession queryByFansId(String appId, String openId) {
        log.info("query client session with openId={}, appId={}", openId, appId);
        //TODO 根据appId+openid查询sessionid，null时也需以防缓存穿透
        Preconditions.checkArgument(openId != null, "openId is null");
        Preconditions.checkArgument(appId != null, "appId is null");

        return clientSessionMapper.getSession(openId, appId, 172800000L);
    }

    @Override
    public OfficialAccountClientSession create(String openId, String appId) {
        return create(openId, appId, System.currentTimeMillis());
    }

    /**
     * bizId and corpId come from the logged-in user, so a current user context is needed. Example:
     * latestTimestamp 1,000,000 yields expireTime 173,800,000.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OfficialAccountClientSession create(String openId, String appId, Long latestTimestamp) {
        log.info("create client session with openId={}, appId={}", openId, appId);
        OfficialAccountClientSession clientSession = new OfficialAccountClientSession();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        clientSession.setBizId(userInfo.getBizId());
        clientSession.setCorpId(userInfo.getCorpId());
        clientSession.setOpenId(openId);
        clientSession.setAppId(appId);
        if (latestTimestamp == null) {
            latestTimestamp = System.currentTimeMillis();
        }
        clientSession.setLatestTime(new Date(latestTimestamp));
        clientSession.setExpireTime(new Date(latestTimestamp + 172800000L));
        clientSession.setStatus(SessionStatus.OPEN.getValue());
        clientSessionMapper.insertSelective(clientSession);
        return clientSession;
    }

    /**
     * updateTime takes the wall clock rather than latestTimestamp. The selective update then
     * persists the moved window.
     */
    private void refresh(OfficialAccountClientSession session, Long latestTimestamp) {
        if (latestTimestamp == null) {
            latestTimestamp = System.currentTimeMillis();
        }
        session.setLatestTime(new Date(latestTimestamp));
        session.setExpireTime(new Date(latestTimestamp + 172800000L));
        session.setUpdateTime(new Date());
        clientSessionMapper.updateByPrimaryKeySelective(session);
    }

    /**
     * Both status updates run in one transaction, so the session and its servant sessions close or
     * roll back together.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void destroy(Long id) {
        clientSessionMapper.updateStatusById(id, SessionStatus.CLOSE.getValue());
        servantSessionMapper.updateStatusByClientSessionId(id, SessionStatus.CLOSE.getValue());
    }
}
