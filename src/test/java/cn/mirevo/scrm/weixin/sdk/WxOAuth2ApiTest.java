/*
 * Runs the web OAuth2 flow for one app. The page URL plus a user gives a code, and the code is
 * exchanged for a token. The refresh token then yields a different access token for the same open
 * id, and that new token both validates and reads the user info with the same non-blank union id.
 */
package cn.mirevo.scrm.weixin.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class WxOAuth2ApiTest extends StandInTest {

    @Autowired
    private WxOAuth2API api;

    @Test
    void codeGivesTokenWhichRefreshesAndReadsUserInfo() throws Exception {
        String code = authorize(api.getOauthPageUrl("wxoauth01", "http://127.0.0.1/cb", "snsapi_userinfo", "st"), "erin");

        SnsAccessToken token = api.accessToken("wxoauth01", "secret", code);
        SnsAccessToken refreshed = api.refressToken("wxoauth01", token.getRefreshToken());

        assertThat(refreshed.getOpenId()).isEqualTo(token.getOpenId());
        assertThat(refreshed.getAccessToken()).isNotEqualTo(token.getAccessToken());
        assertThat(api.auth(refreshed.getAccessToken(), token.getOpenId())).isTrue();
        assertThat(api.getUserinfo(refreshed.getAccessToken(), token.getOpenId(), "zh_CN").getUnionId())
                .isEqualTo(token.getUnionId()).isNotBlank();
        // A refresh token issued under one app id is refused when presented for another.
        assertThatThrownBy(() -> api.refressToken("wxother", token.getRefreshToken()))
                .isInstanceOf(WeixinException.class);
    }
}
