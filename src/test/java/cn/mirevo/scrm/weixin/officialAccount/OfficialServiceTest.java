/*
 * Tests fan OAuth through the component and the SCRM official facade. The code helper fetches the
 * component's OAuth page URL and follows it as a named fan to obtain a fresh authorisation code.
 * That code is then exchanged for an openId, either directly or inside userAuthRedirect, which
 * sends the fan back to the given page with fan details in the query. A code works once, so each
 * exchange gets its own. The facade also picks a business's most recently authorised account and
 * signs JS-SDK configs with that account's ticket or the component's ticket.
 */
package cn.mirevo.scrm.weixin.officialAccount;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.CodeReqDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialService;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;
import cn.mirevo.scrm.weixin.token.FansTokenService;

import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.service.ScrmOfficialService;
import com.kuaike.scrm.common.service.dto.resp.GetLatestOfficialAppIdResp;
import com.kuaike.scrm.common.service.dto.resp.JsApiCofnigData;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

/** Fan OAuth through the component (OfficialService) and the SCRM official facade (ScrmOfficialService). */
class OfficialServiceTest extends StandInTest {

    @Autowired
    private OfficialService officialService;

    @Autowired
    private ScrmOfficialService scrmOfficialService;

    @Autowired
    private FansTokenService fansTokenService;

    @Autowired
    private ComponentTokenService componentTokenService;

    /** The code WeChat hands the fan's browser after the component's OAuth page. */
    private String code(String appId, String fan) throws Exception {
        // Asks for the snsapi_userinfo scope with an empty state; each call yields a new,
        // single-use code.
        return authorize(fansTokenService.getComponentOAuthPageUrl(appId, "http://127.0.0.1/cb", "snsapi_userinfo", ""), fan);
    }

    private static CodeReqDto req(String appId, String code) {
        CodeReqDto dto = new CodeReqDto();
        dto.setAppId(appId);
        dto.setCode(code);
        return dto;
    }

    @Test
    void fanCodeGivesOpenIdAndRedirectCarriesOpenIdAndUserinfo() throws Exception {
        seedPlatform();
        String openId = officialService.getOpenIdByAppIdAndCode(req("wxa3fan01", code("wxa3fan01", "a3fan")));
        MockHttpServletResponse response = new MockHttpServletResponse();

        officialService.userAuthRedirect("http://127.0.0.1/page?x=1", code("wxa3fan01", "a3fan"), "wxa3fan01", response, 1);

        assertThat(response.getStatus()).isEqualTo(302);
        MultiValueMap<String, String> q = UriComponentsBuilder.fromUriString(response.getRedirectedUrl()).build().getQueryParams();
        assertThat(q.getFirst("x")).isEqualTo("1");
        assertThat(q.getFirst("openId")).isEqualTo(openId).startsWith("o");
        assertThat(q.getFirst("appId")).isEqualTo("wxa3fan01");
        assertThat(q.getFirst("nickname")).isEqualTo("a3fan");
        assertThat(q.getFirst("avatar")).contains(openId);
        assertThat(q.getFirst("unionId")).isNotBlank();

        MockHttpServletResponse foreign = new MockHttpServletResponse();
        // A redirect target on another host is refused before any redirect is written.
        assertThatThrownBy(() -> officialService.userAuthRedirect("http://elsewhere.example/page", code("wxa3fan01", "a3fan"), "wxa3fan01", foreign, 1))
                .isInstanceOf(BusinessException.class);
        assertThat(foreign.getRedirectedUrl()).isNull();
    }

    @Test
    void missingCodeRedirectsUnchangedAndUsedOrMissingCodesAreRefused() throws Exception {
        seedPlatform();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // An empty code skips the exchange and redirects to the page as given.
        officialService.userAuthRedirect("http://127.0.0.1/page", "", "wxa3fan02", response, 0);
        assertThat(response.getRedirectedUrl()).isEqualTo("http://127.0.0.1/page");

        String code = code("wxa3fan02", "a3fan2");
        MockHttpServletResponse base = new MockHttpServletResponse();
        officialService.userAuthRedirect("http://127.0.0.1/page", code, "wxa3fan02", base, 0);
        // The parameters are appended after the path with openId first and appId last.
        assertThat(base.getRedirectedUrl()).startsWith("http://127.0.0.1/page?openId=o").endsWith("&appId=wxa3fan02")
                .doesNotContain("nickname");
        // This code was already spent by the redirect above, so the exchange fails with the
        // network-error message.
        assertThatThrownBy(() -> officialService.getOpenIdByAppIdAndCode(req("wxa3fan02", code)))
                .isInstanceOf(BusinessException.class).hasMessage("网络异常，请稍后再试");
        assertThatThrownBy(() -> officialService.getOpenIdByAppIdAndCode(req("wxa3fan02", null)))
                .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void facadeServesLatestAccountOfABusinessItsTokenFanOpenIdsAndJsSdkSignatures() throws Exception {
        seedPlatform();
        // Both accounts belong to business 3131; wxa3biz01 is authorised a minute earlier, so
        // wxa3biz02 is the latest.
        for (String appId : new String[] {"wxa3biz01", "wxa3biz02"}) {
            OfficialAccount account = seedAccount(appId);
            account.setBizId(3131L);
            account.setNickName("号" + appId);
            account.setAuthTime(new Date(System.currentTimeMillis() - (appId.endsWith("1") ? 60000 : 0)));
            officialAccountMapper.updateByPrimaryKeySelective(account);
        }
        GetLatestOfficialAppIdResp latest = scrmOfficialService.getLatestOfficialAppIdByBizId(3131L);
        assertThat(latest.getAppId()).isEqualTo("wxa3biz02");
        assertThat(latest.getNickname()).isEqualTo("号wxa3biz02");
        assertThat(latest.getComponentAppId()).isEqualTo(componentAppId).isEqualTo(scrmOfficialService.getComponentId());
        // A business with no account still gets a response, but its appId is null.
        assertThat(scrmOfficialService.getLatestOfficialAppIdByBizId(3199L).getAppId()).isNull();

        String token = scrmOfficialService.getOfficialAccessTokenByAppId("wxa3biz02").getAccessToken();
        assertThat(token).isEqualTo(officialTokenService.getOfficialAccessToken("wxa3biz02"));
        // Each side gets its own code because codes are single-use, and the same fan yields the
        // same openId.
        assertThat(scrmOfficialService.getOpenIdByAppIdAndCode("wxa3biz02", code("wxa3biz02", "a3fan3")))
                .isEqualTo(officialService.getOpenIdByAppIdAndCode(req("wxa3biz02", code("wxa3biz02", "a3fan3"))));
        // The facade returns an empty string for a blank code instead of throwing.
        assertThat(scrmOfficialService.getOpenIdByAppIdAndCode("wxa3biz02", " ")).isEmpty();

        // The signature is the SHA-1 hex of jsapi_ticket, noncestr, timestamp and url joined in
        // that order. The fragment is dropped from the url, and the ticket is the account's own,
        // fetched with its access token.
        JsApiCofnigData official = scrmOfficialService.getOfficialConfigData(3131L, "http://127.0.0.1/p?x=1#top");
        String ticket = get("/cgi-bin/ticket/getticket?type=jsapi&access_token=" + token).get("ticket").asText();
        assertThat(official.getAppId()).isEqualTo("wxa3biz02");
        assertThat(official.getSignature()).isEqualTo(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(("jsapi_ticket=" + ticket
                + "&noncestr=" + official.getNonceStr() + "&timestamp=" + official.getTimeStamp() + "&url=http://127.0.0.1/p?x=1")
                .getBytes(StandardCharsets.UTF_8))));
        // The component variant signs with the component's jsapi ticket instead of an account's.
        JsApiCofnigData component = scrmOfficialService.generateJsApiData(3131L, "http://127.0.0.1/p#top");
        assertThat(component.getSignature()).isEqualTo(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(("jsapi_ticket="
                + componentTokenService.getComponentJsapiTicket() + "&noncestr=" + component.getNonceStr() + "&timestamp="
                + component.getTimeStamp() + "&url=http://127.0.0.1/p").getBytes(StandardCharsets.UTF_8))));
        assertThatThrownBy(() -> scrmOfficialService.generateJsApiData(3199L, "http://127.0.0.1/p"))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("当前直播间暂未开通微信公众号支付");
    }
}
