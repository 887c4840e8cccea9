/*
 * Builds a WeCom OAuth authorization link for the logged-in user's corp and handles the redirect
 * back from it. getOAuthUrl packs the default landing page and the user's bizId into an
 * OAuthPageDto, encrypts it into the v parameter of the callback address, and passes the corp id
 * as both appid and state. On return, callback decrypts v to recover the landing page and reads
 * the corp id back from state. It then exchanges the code for the member's identity and detail,
 * which are only logged. Each path returns the decrypted landing page, or the default page if v
 * cannot be decrypted.
 */
package cn.mirevo.scrm.page.auth.service.impl;

import cn.mirevo.scrm.page.auth.dto.OAuthPageDto;
import cn.mirevo.scrm.page.auth.service.VipUserOauthService;
import cn.mirevo.wework.sdk.api.WwOauth2Client;
import cn.mirevo.wework.sdk.entity.oauth2.UserDetail;
import cn.mirevo.wework.sdk.entity.oauth2.Userinfo;

import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.enums.WxOAuthScope;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.wework.entity.WeworkCorp;
import com.kuaike.scrm.dal.wework.mapper.WeworkCorpMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.token.service.CustomizedTokenService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class VipUserOauthServiceImpl implements VipUserOauthService {

    private static final Logger log = LoggerFactory.getLogger(VipUserOauthServiceImpl.class);

    @Value("${scrm.domain.root}")
    private String domain;
    @Value("${wework.oauth2.authorize}")
    private String authorizeUrl;
    /**
     * Redirect target sent in the authorization request; the encrypted page parameters are
     * appended to it as ?v=.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}/vip/oauth/jump.json")
    private String callbackUrl;
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.defaultUrl}")
    private String defaultUrl;
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.successUrl:}")
    private String successUrl;

    @Autowired
    private IdGen idGen;
    @Autowired
    private WeworkCorpMapper weworkCorpMapper;

    @Autowired
    private WeworkUserMapper weworkUserMapper;

    @Autowired
    private CustomizedTokenService customizedTokenService;

    @Autowired
    private WwOauth2Client wwOauth2Client;

    @Override
    public String getOAuthUrl() {
        // Corp and bizId are taken from the current login user, and the agent id is the one the
        // customized token service holds for that corp.
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        String corpId = user.getCorpId();
        Long bizId = user.getBizId();
        Integer agentId = customizedTokenService.getAgentId(corpId);

        OAuthPageDto params = new OAuthPageDto();
        params.setUrl(defaultUrl);
        params.setBizId(bizId);

        return getOAuthUrl(corpId, agentId, params);
    }

    @Override
    public String callback(String value, String code, String state, HttpServletRequest request, HttpServletResponse response) {
        log.info("callback with code={}, state={}, value={}", code, state, value);

        //解析出定制参数
        OAuthPageDto dto = OAuthPageDto.decrypt(value);
        // A v value that cannot be decrypted leaves no landing page to go back to, so the
        // configured default page is used.
        if (dto == null) {
            log.warn("Invalid param. value={}", value);
            return defaultUrl;
        }

        String url = dto.getUrl();
        log.info("redirectUrl={}", url);

        if (StringUtils.isBlank(code)) {
            log.warn("Matching failed: code is empty. params={}", dto);
            return url;
        }

        // state carries the corp id that getOAuthUrl put there; a corp with no stored record ends
        // the flow before any WeCom call.
        String corpId = state;
        WeworkCorp corp = weworkCorpMapper.getByCorpId(corpId);
        if (Objects.isNull(corp)) {
            log.warn("企业未授权, corpId={}", corpId);
            return url;
        }

        try {
            // The code is exchanged for the member's userId and user_ticket, and both must be
            // present because the ticket is what the detail call below takes.
            Userinfo userinfo = wwOauth2Client.getUserinfo(corpId, code);
            if (userinfo == null
                    || StringUtils.isBlank(userinfo.getUserId())
                    || StringUtils.isBlank(userinfo.getUserTicket())) {
                log.info("userinfo error");
                return url;
            }

            // 查询成员详情
            UserDetail userdetail = wwOauth2Client.getUserdetail(corpId, userinfo.getUserTicket());
            log.info("userdetail: {}", userdetail);

            return url;
        } catch (Exception e) {
            log.error("bind contactId and openId error: {}", dto, e);
        }

        return url;
    }

    private String getOAuthUrl(String corpId, Integer agentId, OAuthPageDto params) {
        // The whole callback address, including its ?v= part, is URL-encoded so it is carried as
        // the single redirect_uri value; if encoding fails the raw address is used.
        String redirectUrl = callbackUrl + "?v=" + params.encrypt();
        try {
            redirectUrl = URLEncoder.encode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("encode with error", e);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(authorizeUrl).append("?response_type=code");
        sb.append("&appid=").append(corpId);
        sb.append("&redirect_uri=").append(redirectUrl);
        // The private-info scope is requested together with the agent id, and the corp id is
        // echoed back as state for callback to read.
        sb.append("&scope=").append(WxOAuthScope.SNSAPI_PRIVATEINFO.getValue());
        sb.append("&state=").append(corpId);
        sb.append("&agentid=").append(agentId);
        sb.append("#wechat_redirect");

        return sb.toString();
    }
}
