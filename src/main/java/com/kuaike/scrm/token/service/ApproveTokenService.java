package com.kuaike.scrm.token.service;

import cn.mirevo.wework.sdk.api.TokenApi;
import cn.mirevo.wework.sdk.entity.AccessToken;
import cn.mirevo.wework.sdk.exception.WeworkException;

import com.kuaike.scrm.dal.approval.entity.CorpApproveToken;
import com.kuaike.scrm.dal.approval.mapper.CorpApproveTokenMapper;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Access tokens of the WeChat Work approval app, got with the secret each biz configures.
 */
@Service
public class ApproveTokenService {

    private static final Logger log = LoggerFactory.getLogger(ApproveTokenService.class);

    /** A stored token is renewed this long before it expires. */
    private static final long RENEW_BEFORE_MS = 5 * 60 * 1000L;

    @Autowired
    private CorpApproveTokenMapper corpApproveTokenMapper;

    @Autowired
    private TokenApi tokenApi;

    /**
     * The biz's approval token, renewed with its stored secret when (nearly) expired; null when no
     * secret is configured. A failed renewal is recorded on the row and thrown.
     */
    public String getAccessToken(Long bizId) {
        CorpApproveToken record = corpApproveTokenMapper.getAccessToken(bizId);
        if (record == null || StringUtils.isBlank(record.getSecret())) {
            return null;
        }
        Date now = new Date();
        if (StringUtils.isNotBlank(record.getAccessToken()) && record.getExpireTime() != null
                && record.getExpireTime().getTime() - RENEW_BEFORE_MS > now.getTime()) {
            return record.getAccessToken();
        }
        try {
            AccessToken accessToken = getAccessToken(record.getCorpId(), record.getSecret());
            record.setAccessToken(accessToken.getAccessToken());
            record.setExpireTime(new Date(now.getTime() + (long) accessToken.getExpires() * 1000));
            record.setUpdateTime(now);
            corpApproveTokenMapper.updateByPrimaryKeySelective(record);
            return record.getAccessToken();
        } catch (WeworkException e) {
            log.warn("renew approval token failed, bizId: {}, {}", bizId, e.getMessage());
            record.setErrCode(e.getErrorCode());
            record.setErrMsg(e.getErrorMsg());
            record.setErrBizMsg("审批应用 secret 无法获取 access_token");
            record.setErrTime(now);
            corpApproveTokenMapper.updateByPrimaryKeySelective(record);
            throw e;
        }
    }

    /**
     * A new token of the corp's app with the given secret.
     */
    public AccessToken getAccessToken(String corpId, String secret) {
        return tokenApi.getToken(corpId, secret);
    }
}
