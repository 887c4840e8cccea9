/*
 * Tests how component and official-account tokens are kept in the database. Each token is fetched
 * when missing or near expiry and stored with its expiry on the platform or account record, and it
 * is returned from there otherwise. seedPlatform and seedAccount from the base class create those
 * records, and without a platform record the component service reports it is not initialised.
 */
package cn.mirevo.scrm.weixin.token;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;

import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.PlatformInfo;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TokenServicesTest extends StandInTest {

    @Autowired
    private ComponentTokenService componentTokenService;

    @Test
    void componentTokenAndJsapiTicketAreFetchedOnceAndStored() {
        // Before seedPlatform no platform record exists, so asking for the component token throws
        // a BusinessException about initialisation.
        assertThatThrownBy(componentTokenService::getComponentAccessToken)
                .isInstanceOf(BusinessException.class).hasMessageContaining("尚未初始化");
        seedPlatform();

        String token = componentTokenService.getComponentAccessToken();
        String ticket = componentTokenService.getComponentJsapiTicket();

        PlatformInfo stored = platformInfoMapper.getByAppId(componentAppId);
        assertThat(stored.getAccessToken()).isEqualTo(token);
        // The stored expiry lies over 100 minutes ahead. The repeated calls below return the same
        // token and ticket, so they come from storage.
        assertThat(stored.getTokenExpireTime()).isAfter(DateUtils.addMinutes(new Date(), 100));
        assertThat(stored.getJsapiTicket()).isEqualTo(ticket).isNotBlank();
        assertThat(componentTokenService.getComponentAccessToken()).isEqualTo(token);
        assertThat(componentTokenService.getComponentJsapiTicket()).isEqualTo(ticket);
    }

    @Test
    void expiredComponentTokenIsRenewed() {
        PlatformInfo info = seedPlatform();
        info.setAccessToken("stale");
        // Expiry one second in the past makes the stored token count as expired.
        info.setTokenExpireTime(new Date(System.currentTimeMillis() - 1000));
        platformInfoMapper.updateByPrimaryKeySelective(info);

        // the ticket, fetched with the token expired, leaves the renewed token stored
        componentTokenService.getComponentJsapiTicket();
        assertThat(platformInfoMapper.getByAppId(componentAppId).getAccessToken()).isNotEqualTo("stale");
        assertThat(componentTokenService.getComponentAccessToken()).isNotEqualTo("stale");
    }

    @Test
    void officialTokenIsRefreshedWithin15MinutesOfExpiryAndReusedOtherwise() throws Exception {
        seedPlatform();
        OfficialAccount account = seedAccount("wxofficial01");
        account.setAccessToken("old");
        // Ten minutes to expiry is inside the 15-minute window, so the next get must renew rather
        // than return old.
        account.setTokenExpireTime(DateUtils.addMinutes(new Date(), 10));
        officialAccountMapper.updateByPrimaryKeySelective(account);

        String token = officialTokenService.getOfficialAccessToken("wxofficial01");

        assertThat(token).isNotEqualTo("old");
        OfficialAccount stored = officialAccountMapper.getByAppId("wxofficial01");
        assertThat(stored.getAccessToken()).isEqualTo(token);
        // Renewal replaces the access token and expiry but keeps the account's refresh token
        // unchanged.
        assertThat(stored.getRefreshToken()).isEqualTo(account.getRefreshToken());
        assertThat(stored.getTokenExpireTime()).isAfter(DateUtils.addMinutes(new Date(), 100));
        // A second call, now far from expiry, reuses the stored token.
        assertThat(officialTokenService.getOfficialAccessToken("wxofficial01")).isEqualTo(token);
    }

    @Test
    void unknownOrCancelledAccountsGetNoToken() throws Exception {
        assertThatThrownBy(() -> officialTokenService.getOfficialAccessToken("wxnobody"))
                .isInstanceOf(BusinessException.class).hasMessage("公众号未授权");
        OfficialAccount account = seedAccount("wxcancelled");
        // Auth status 0 marks the account as cancelled, which gives a different message from an
        // account with no record at all.
        account.setAuthStatus(0);
        officialAccountMapper.updateByPrimaryKeySelective(account);
        assertThatThrownBy(() -> officialTokenService.getOfficialAccessToken("wxcancelled"))
                .isInstanceOf(BusinessException.class).hasMessage("公众号已经取消授权");
    }
}
