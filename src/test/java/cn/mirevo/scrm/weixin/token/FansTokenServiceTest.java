/*
 * Exercises the fan-token service. It trades OAuth2 codes for per-fan tokens, keeps each fan's
 * refresh token and expiry in official_account_fans_token, and caches the access token in Redis
 * under the prefix plus fans_token_<app>_<openId>. Reads come from the cache, and on a miss the
 * token is renewed from the database row and cached again. A scheduled refresh renews rows near
 * expiry, and the component flow needs seedPlatform first so a component token can be obtained.
 */
package cn.mirevo.scrm.weixin.token;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsUserinfo;

import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansToken;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansTokenMapper;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;

class FansTokenServiceTest extends StandInTest {

    private static final String APP = "wxfansapp01";

    @Autowired
    private FansTokenService fansTokenService;

    @Autowired
    private OfficialAccountFansTokenMapper fansTokenMapper;

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Same key prefix the service uses, so the test can delete and read the cached entry directly.
     */
    @Value("${spring.redis.key.prefix}")
    private String prefix;

    @Test
    void codeExchangeStoresTokenWhichIsServedFromCacheThenRenewedFromDatabase() throws Exception {
        String page = fansTokenService.getOAuthPageUrl(APP, "http://127.0.0.1/cb?a=1", "snsapi_userinfo", null);
        // The whole redirect URI is URL-encoded into the page, its query included, so ?a=1 becomes
        // %3Fa%3D1.
        assertThat(page).contains("redirect_uri=http%3A%2F%2F127.0.0.1%2Fcb%3Fa%3D1").contains("scope=snsapi_userinfo");

        SnsAccessToken token = fansTokenService.getAccessToken(APP, "secret", authorize(page, "alice"));

        OfficialAccountFansToken row = fansTokenMapper.selectByAppIdAndOpenId(APP, token.getOpenId());
        assertThat(row.getRefreshToken()).isEqualTo(token.getRefreshToken());
        assertThat(fansTokenService.getCacheAccessToken(APP, token.getOpenId())).isEqualTo(token.getAccessToken());

        // Deleting the cache entry forces the next read to renew from the database row; the
        // renewed token differs and is written back under the same key.
        redis.delete(prefix + "fans_token_" + APP + "_" + token.getOpenId());
        String renewed = fansTokenService.getCacheAccessToken(APP, token.getOpenId());
        assertThat(renewed).isNotEqualTo(token.getAccessToken());
        assertThat(redis.opsForValue().get(prefix + "fans_token_" + APP + "_" + token.getOpenId())).isEqualTo(renewed);

        SnsUserinfo info = fansTokenService.getUserInfo(renewed, token.getOpenId());
        assertThat(info.getOpenId()).isEqualTo(token.getOpenId());
        assertThat(info.getNickname()).isEqualTo("alice");
        // Asking for the user info of an open id other than the token's fails with
        // BusinessException.
        assertThatThrownBy(() -> fansTokenService.getUserInfo(renewed, "someone-else"))
                .isInstanceOf(BusinessException.class);
    }

    @Test
    void unknownScopeFallsBackToBaseAndComponentFlowUsesComponentToken() throws Exception {
        seedPlatform();
        String page = fansTokenService.getComponentOAuthPageUrl(APP, "http://127.0.0.1/cb", "admin", "s1");
        // The scope admin is not recognised, so the page falls back to snsapi_base; it also
        // carries the component app id.
        assertThat(page).contains("scope=snsapi_base").contains("component_appid=" + componentAppId);

        SnsAccessToken token = fansTokenService.getComponentAccessToken(APP, authorize(page, "bob"));

        assertThat(fansTokenMapper.selectByAppIdAndOpenId(APP, token.getOpenId())).isNotNull();
        // Exchanging the code stores the fan row and leaves a component access token on the
        // platform record.
        assertThat(platformInfoMapper.getByAppId(componentAppId).getAccessToken()).isNotBlank();
    }

    @Test
    void missingAuthorisationAndUsedCodesAreRefused() throws Exception {
        // With no stored row for the fan, the read throws a BusinessException asking for user
        // authorisation again rather than returning anything.
        assertThatThrownBy(() -> fansTokenService.getCacheAccessToken(APP, "o-none"))
                .isInstanceOf(BusinessException.class).hasMessageContaining("重新进行用户授权");
        String code = authorize(fansTokenService.getOAuthPageUrl(APP, "http://127.0.0.1/cb", "snsapi_base", ""), "carol");
        fansTokenService.getAccessToken(APP, "secret", code);
        // An authorisation code works once; exchanging it a second time fails.
        assertThatThrownBy(() -> fansTokenService.getAccessToken(APP, "secret", code))
                .isInstanceOf(BusinessException.class);
    }

    @Test
    void scheduledRefreshRenewsTokensExpiringWithinHalfAnHour() throws Exception {
        String code = authorize(fansTokenService.getOAuthPageUrl(APP, "http://127.0.0.1/cb", "snsapi_base", ""), "dave");
        SnsAccessToken token = fansTokenService.getAccessToken(APP, "secret", code);
        OfficialAccountFansToken row = fansTokenMapper.selectByAppIdAndOpenId(APP, token.getOpenId());
        // Expiry is moved to 20 minutes ahead, inside the half-hour window that the scheduled
        // refresh renews.
        row.setTokenExpireTime(DateUtils.addMinutes(new Date(), 20));
        fansTokenMapper.updateByPrimaryKeySelective(row);
        // a fan whose grant is gone, listed first, does not keep the others from being renewed
        jdbc.update("insert into official_account_fans_token (id, app_id, open_id, refresh_token, token_expire_time)"
                + " values (-1, ?, 'gone', 'gone', ?) on duplicate key update token_expire_time = values(token_expire_time)",
                APP, DateUtils.addMinutes(new Date(), 20));

        fansTokenService.refreshAccessToken();

        // The refresh may finish after the call returns, so the row is polled up to 50 times, 100
        // ms apart (about 5 s), until its expiry lies more than an hour ahead.
        for (int i = 0; i < 50 && !fansTokenMapper.selectByPrimaryKey(row.getId()).getTokenExpireTime()
                .after(DateUtils.addMinutes(new Date(), 60)); i++) {
            Thread.sleep(100);
        }
        OfficialAccountFansToken refreshed = fansTokenMapper.selectByPrimaryKey(row.getId());
        assertThat(refreshed.getTokenExpireTime()).isAfter(DateUtils.addMinutes(new Date(), 60));
        assertThat(refreshed.getAccessToken()).isNotEqualTo(token.getAccessToken());
    }
}
