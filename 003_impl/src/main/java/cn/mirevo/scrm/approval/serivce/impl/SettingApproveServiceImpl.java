/*
 * Manages the approval app settings of the logged-in user's business, kept in a CorpApproveToken
 * row. The row holds the secret, the access token it was exchanged for and its expiry, plus the
 * callback token and AES key. set stores or replaces the secret and refreshes the access token
 * through ApproveTokenService. detail returns the settings and callback URL, creating the row with
 * a random token and AES key on the first call, and rndAESKey and rndToken each regenerate one
 * value on an existing row. Every method finds the row by the user's bizId.
 */
package cn.mirevo.scrm.approval.serivce.impl;

import cn.mirevo.scrm.approval.dto.GetCorpTokenCfg;
import cn.mirevo.scrm.approval.dto.SetCorpSecretReq;
import cn.mirevo.scrm.approval.serivce.SettingApproveService;
import cn.mirevo.wework.sdk.entity.AccessToken;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.approval.entity.CorpApproveToken;
import com.kuaike.scrm.dal.approval.mapper.CorpApproveTokenMapper;
import com.kuaike.scrm.dal.biz.mapper.BusinessCustomerMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkCorp;
import com.kuaike.scrm.dal.wework.mapper.WeworkCorpMapper;
import com.kuaike.scrm.token.service.ApproveTokenService;
import com.kuaike.scrm.token.utils.TokenGen;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SettingApproveServiceImpl implements SettingApproveService {
    private static final Logger log = LoggerFactory.getLogger(SettingApproveServiceImpl.class);
    /**
     * Two properties joined with a fixed callback path. detail appends the business number and
     * flowStatus.json, giving protocol, domain, /callback/, number, /flowStatus.json.
     */
    @Value("${scrm.callback.protocol}${scrm.domain.scrm-callback}/callback/")
    private String callbackUrl;
    @Autowired
    private CorpApproveTokenMapper corpApproveTokenMapper;
    @Autowired
    private BusinessCustomerMapper businessCustomerMapper;
    @Autowired
    private WeworkCorpMapper weworkCorpMapper;

    @Autowired
    private ApproveTokenService approveTokenService;


    /**
     * 设置企微审批应用 secret信息
     *
     * @return secret是否有变化
     */
    @Override
    public boolean set(SetCorpSecretReq params) {
        // (1) 获取登录用户信息
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        log.info("set secret, corpId:{}, operatorId:{}", params.getCorpId(), user.getId());
        // A blank secret is rejected before any lookup or token exchange.
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getSecret()), "secret为空");
        // (2) 保存corp 关联secret
        Long bizId = user.getBizId();
        String secret = params.getSecret();
        Date now = new Date();
        String corpId =  user.getCorpId();
        // (3) 换取access token
        WeworkCorp weworkCorp = weworkCorpMapper.getByBizId(bizId);
        // When the business's corp row has isNewDkf equal to 1, the corpId sent in the request
        // replaces the logged-in user's for the token exchange and for a newly inserted row.
        if (Objects.nonNull(weworkCorp.getIsNewDkf()) && weworkCorp.getIsNewDkf()==1){
            corpId = params.getCorpId();
        }
        CorpApproveToken record = corpApproveTokenMapper.getAccessToken(bizId);
        if (Objects.isNull(record)) {
            // With no row yet, the secret is exchanged before anything is saved, so an exception
            // from the exchange leaves the table untouched. Expiry is now plus the expires seconds
            // in milliseconds, computed as long so large values cannot overflow int; for example,
            // 7200 gives 7,200,000 ms.
            AccessToken accessToken = approveTokenService.getAccessToken(corpId, secret);
            // (4) 保存到数据库中去
            record = new CorpApproveToken();
            record.setBizId(bizId);
            record.setCorpId(corpId);
            record.setSecret(secret);
            record.setAccessToken(accessToken.getAccessToken());
            record.setExpireTime(new Date(now.getTime() + (long) accessToken.getExpires() * 1000));
            record.setCreateTime(now);
            record.setUpdateTime(now);
            log.info("insert secret, bizId:{}, corpId:{}", bizId, corpId);
            corpApproveTokenMapper.insertSelective(record);
        } else {
            // An unchanged secret returns false at once, with no token exchange and no clearing of
            // stored error fields.
            if (secret.equals(record.getSecret())) {
                log.info("secret not changed");
                return false;
            }
            AccessToken accessToken = approveTokenService.getAccessToken(corpId, secret);
            // (4) 保存到数据库中去
            record.setSecret(secret);
            // The token and expiry are replaced only when the exchange returns a different token.
            // If the token is the same, it keeps its old expiry while the secret and update time
            // still change.
            if (!accessToken.getAccessToken().equals(record.getAccessToken())) {
                log.info("update access_token");
                record.setAccessToken(accessToken.getAccessToken());
                record.setExpireTime(new Date(now.getTime() + (long) accessToken.getExpires() * 1000));
            }
            record.setUpdateTime(now);
            // 清除secret初始化错误
            record.setErrBizMsg("");
            record.setErrCode(null);
            record.setErrTime(null);
            record.setErrMsg("");
            log.info("update secret, bizId:{}, corpId:{}", bizId, corpId);
            corpApproveTokenMapper.updateByPrimaryKey(record);
        }
        // True means a row was inserted or its secret was changed.
        return true;
    }

    @Override
    public GetCorpTokenCfg detail() {
        // (1) 获取登录用户信息
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        log.info("detail, operatorId:{}", user.getId());
        Long bizId = user.getBizId();
        String corpId = user.getCorpId();
        // The first call for a business inserts a row with a fresh random token and AES key but no
        // secret, so that result carries a null secret.
        CorpApproveToken record = corpApproveTokenMapper.getCryptToken(bizId);
        if (record == null) {
            record = new CorpApproveToken();
            record.setBizId(bizId);
            record.setCorpId(corpId);
            record.setToken(TokenGen.getRandomToken());
            record.setAesKey(TokenGen.getRandomAESKey());
            record.setCreateTime(new Date());
            record.setUpdateTime(new Date());
            log.info("insert secret, bizId:{}, corpId:{}", bizId, corpId);
            corpApproveTokenMapper.insertSelective(record);
        }
        GetCorpTokenCfg result = new GetCorpTokenCfg();
        result.setSecret(record.getSecret());
        // The business number is looked up by the user's corpId, not by the request corpId that
        // set may store.
        String bizNum = businessCustomerMapper.getNumByCorpId(corpId);
        result.setCallbackUrl(callbackUrl + bizNum + "/flowStatus.json");
        result.setAeskey(record.getAesKey());
        result.setToken(record.getToken());
        return result;
    }

    /**
     * aesKey 随机处理
     */
    @Override
    public String rndAESKey() {
        // (1) 获取登录用户信息
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        log.info("rndAESKey, operatorId:{}", user.getId());
        Long bizId = user.getBizId();
        CorpApproveToken record = corpApproveTokenMapper.getCryptToken(bizId);
        // Without a row, nothing is written and null is returned; detail is what creates the row.
        if (record != null) {
            record.setAesKey(TokenGen.getRandomAESKey());
            record.setUpdateTime(new Date());
            log.info("update aeskey, bizId:{}", bizId);
            corpApproveTokenMapper.updateByPrimaryKeySelective(record);
        }
        return record != null ? record.getAesKey() : null;
    }

    /**
     * token随机处理
     */
    @Override
    public String rndToken() {
        // (1) 获取登录用户信息
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        log.info("rndToken, operatorId:{}", user.getId());
        Long bizId = user.getBizId();
        CorpApproveToken record = corpApproveTokenMapper.getCryptToken(bizId);
        // Same rule as rndAESKey: no row means no write and a null result.
        if (record != null) {
            record.setToken(TokenGen.getRandomToken());
            record.setUpdateTime(new Date());
            log.info("update token, bizId:{}", bizId);
            corpApproveTokenMapper.updateByPrimaryKeySelective(record);
        }
        return record != null ? record.getToken() : null;
    }


}
