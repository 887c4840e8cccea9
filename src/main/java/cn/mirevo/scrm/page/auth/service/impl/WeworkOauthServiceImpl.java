package cn.mirevo.scrm.page.auth.service.impl;

import cn.mirevo.scrm.page.auth.dto.OAuthPageDto;
import cn.mirevo.scrm.page.auth.service.WeworkOauthService;

import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.enums.WxOAuthScope;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.token.service.CustomizedTokenService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The current user's corp's authorise URL: after authorising, WeChat Work sends the member to the
 * callback with a code, the corp as state and the page to land on in v.
 */
@Service
public class WeworkOauthServiceImpl implements WeworkOauthService {

    @Autowired
    private CustomizedTokenService customizedTokenService;

    @Value("${wework.oauth.authorize}")
    private String authorizeUrl;

    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${woauth.callbackUrl}")
    private String callbackUrl;

    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.defaultUrl}")
    private String defaultUrl;

    @Override
    public String getOAuthUrl(String redirectUrl) {
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        String corpId = user.getCorpId();
        OAuthPageDto params = new OAuthPageDto();
        params.setUrl(StringUtils.isNotBlank(redirectUrl) ? redirectUrl : defaultUrl);
        params.setBizId(user.getBizId());
        String redirect = URLEncoder.encode(callbackUrl + "?v=" + params.encrypt(), StandardCharsets.UTF_8);
        return authorizeUrl + "?response_type=code&appid=" + corpId + "&redirect_uri=" + redirect + "&scope="
                + WxOAuthScope.SNSAPI_PRIVATEINFO.getValue() + "&state=" + corpId + "&agentid="
                + customizedTokenService.getAgentId(corpId) + "#wechat_redirect";
    }
}
