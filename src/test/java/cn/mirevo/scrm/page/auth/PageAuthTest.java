package cn.mirevo.scrm.page.auth;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.service.standin.CustomerCenterStandIn;
import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.page.auth.dto.ReportDataDto;
import cn.mirevo.scrm.page.auth.dto.SnsUserDto;
import cn.mirevo.scrm.page.auth.service.OauthService;
import cn.mirevo.scrm.page.auth.service.PageReportService;
import cn.mirevo.scrm.page.auth.service.ShortUrlService;
import cn.mirevo.scrm.page.auth.service.VipUserOauthService;
import cn.mirevo.scrm.page.auth.service.WeworkOauthService;
import cn.mirevo.wework.sdk.api.WwOauth2Client;
import cn.mirevo.wework.sdk.exception.WeworkException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.system.service.standin.ScrmNetSchoolServiceStandIn;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Date;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

class PageAuthTest extends StandInTest {

    /**
     * A client from newHttpClient does not follow redirects by default, which lets open() read the
     * Location header of the authorize page's 3xx reply.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Autowired
    private OauthService oauthService;

    @Autowired
    private ShortUrlService shortUrlService;

    @Autowired
    private WeworkOauthService weworkOauthService;

    @Autowired
    private VipUserOauthService vipUserOauthService;

    @Autowired
    private PageReportService pageReportService;

    @Autowired
    private WwOauth2Client wwOauth2Client;

    @Autowired
    private WeworkUserMapper weworkUserMapper;

    @Autowired
    private CustomerCenterStandIn customerCenter;

    @Autowired
    private ScrmNetSchoolServiceStandIn netSchool;

    @Value("${wework.host}")
    private String wwHost;

    @Value("${oauth.defaultUrl}")
    private String defaultPath;

    /**
     * JUnit makes a fresh instance per test method, so each test gets its own corp id.
     */
    private final String corpId = "wwcorp" + System.nanoTime();

    @BeforeEach
    void cleanAuthTables() {
        for (String table : new String[] {"oauth_short_url", "wework_corp", "wework_user", "wework_contact"}) {
            jdbc.update("delete from `" + table + "`");
        }
    }

    @Test
    void officialAccountShortLinkCallbackSetsLoginCookie() throws Exception {
        // Wrapping the same page for the same business twice must return the same short link
        // rather than creating a second one.
        String link = oauthService.wrapUrl(7L, "http://shop.example/p/1");
        assertThat(oauthService.wrapUrl(7L, "http://shop.example/p/1")).isEqualTo(link);

        // The short code after the last slash leads to the authorize URL, which alice then opens.
        MultiValueMap<String, String> back = open(shortUrlService.getOauthPageUrl(code(link)), "alice");
        MockHttpServletResponse response = new MockHttpServletResponse();
        String url = oauthService.handleCallback(back.getFirst("v"), back.getFirst("code"), back.getFirst("state"),
                new MockHttpServletRequest(), response);

        assertThat(url).isEqualTo("http://shop.example/p/1");
        // The login cookie's token resolves back to the OAuth user, tagged with the business id 7
        // that the link was wrapped for.
        SnsUserDto user = weworkOauthService.user(response.getCookie("SNS_USERINFO_TOKEN").getValue());
        assertThat(user.getNickname()).isEqualTo("alice");
        assertThat(user.getBusinessCustomerId()).isEqualTo(7L);
        // An unreadable v sends the browser to the default page instead of failing.
        assertThat(oauthService.handleCallback("not-a-v", "c", "s", new MockHttpServletRequest(),
                new MockHttpServletResponse())).endsWith(defaultPath);
    }

    @Test
    void weworkCustomerIsBoundAndMemberDetailsSaved() throws Exception {
        User staff = seedWeworkCorp(8L);
        String contactId = ww("/standin/contact?corpid=" + corpId + "&user=bob").get("external_userid").asText();
        // The nickname expected later is this row's 'Bob', not the OAuth user name 'bob', so the
        // customer is resolved through the contact record.
        jdbc.update("insert into wework_contact(biz_id, corp_id, contact_id, name) values (8, ?, ?, 'Bob')", corpId, contactId);

        // An explicit short code is passed here, with nanoTime keeping it unique across runs.
        String link = weworkOauthService.wrapUrl(8L, corpId, "http://shop.example/w/1", "wshort" + System.nanoTime());
        // another corp wrapping the same page gets a link that authorizes against that corp
        assertThat(shortUrlService.getOauthPageUrl(code(weworkOauthService.wrapUrl(18L, "wwother", "http://shop.example/w/1", null))))
                .contains("appid=wwother");
        MultiValueMap<String, String> back = open(shortUrlService.getOauthPageUrl(code(link)), "bob");
        MockHttpServletResponse response = new MockHttpServletResponse();
        weworkOauthService.callback(back.getFirst("v"), back.getFirst("code"), back.getFirst("state"),
                new MockHttpServletRequest(), response);
        SnsUserDto customer = weworkOauthService.user(response.getCookie("SNS_USERINFO_TOKEN").getValue());
        assertThat(customer.getNickname()).isEqualTo("Bob");
        // The OAuth openId must map to the same customer number as the external contact, which
        // shows that the two identities were bound.
        assertThat(customerCenter.getCustomerNumByWeworkOpenId(8L, customer.getOpenId()))
                .isEqualTo(customerCenter.getCustomerNumByWeworkContactId(8L, contactId, null));

        // From here the member flow runs for the logged-in staff user.
        login(staff);
        back = open(weworkOauthService.getOAuthUrl("http://shop.example/m?a=1"), "zhangsan");
        String url = weworkOauthService.callback(back.getFirst("v"), back.getFirst("code"), back.getFirst("state"),
                new MockHttpServletRequest(), new MockHttpServletResponse());
        // The original URL already has a query, so the success flag is appended with '&'.
        assertThat(url).isEqualTo("http://shop.example/m?a=1&oauthStatus=1");
        WeworkUser member = weworkUserMapper.queryWeworkUserInfo(corpId, "zhangsan");
        assertThat(member.getMobile()).isEqualTo("13800000001");
        assertThat(member.getQrCode()).contains("vcode=" + member.getVcode());
        assertThat(netSchool.getUsers().get(staff.getId()).getName()).isEqualTo("张三");
        // the same code a second time is not taken up again
        assertThat(weworkOauthService.callback(back.getFirst("v"), back.getFirst("code"), back.getFirst("state"),
                new MockHttpServletRequest(), new MockHttpServletResponse())).isEqualTo("http://shop.example/m?a=1");
    }

    @Test
    void vipMemberOauthUsesTheCodeAndReturnsToDefaultPage() throws Exception {
        login(seedWeworkCorp(9L));
        MultiValueMap<String, String> back = open(vipUserOauthService.getOAuthUrl(), "zhangsan");

        String url = vipUserOauthService.callback(back.getFirst("v"), back.getFirst("code"), back.getFirst("state"),
                new MockHttpServletRequest(), new MockHttpServletResponse());

        assertThat(url).endsWith(defaultPath);
        assertThatThrownBy(() -> wwOauth2Client.getUserinfo(corpId, back.getFirst("code")))
                .isInstanceOf(WeworkException.class);
    }

    @Test
    void shortLinkSendsWeixinBrowsersToOauthAndOthersToOrigin() {
        shortUrlService.recordShortUrl("wxoauth0001", 1, "http://shop.example/s", "http://oauth.example/a", "abc123");
        MockHttpServletRequest weixin = new MockHttpServletRequest();
        // A User-Agent containing MicroMessenger is what makes this request count as coming from
        // the WeChat browser.
        weixin.addHeader("User-Agent", "Mozilla/5.0 MicroMessenger/8.0");

        // The WeChat browser goes to the OAuth URL, any other browser goes to the origin page, and
        // an unknown code falls back to the default page.
        assertThat(shortUrlService.getRedirectUrl(weixin, "abc123")).isEqualTo("http://oauth.example/a");
        assertThat(shortUrlService.getRedirectUrl(new MockHttpServletRequest(), "abc123")).isEqualTo("http://shop.example/s");
        assertThat(shortUrlService.getRedirectUrl(weixin, "nosuch")).endsWith(defaultPath);
        assertThat(shortUrlService.getByOriginUrl("http://shop.example/s").getShortUrl()).isEqualTo("abc123");
    }

    @Test
    void pageVisitIsReportedForTheLoggedInFan() throws Exception {
        MultiValueMap<String, String> back = open(shortUrlService.getOauthPageUrl(code(
                oauthService.wrapUrl(10L, "http://shop.example/r"))), "carol");
        MockHttpServletResponse login = new MockHttpServletResponse();
        oauthService.handleCallback(back.getFirst("v"), back.getFirst("code"), back.getFirst("state"),
                new MockHttpServletRequest(), login);
        MockHttpServletRequest page = new MockHttpServletRequest();
        // The login cookie is copied onto the page request so the report can be tied to carol.
        page.setCookies(new Cookie("SNS_USERINFO_TOKEN", login.getCookie("SNS_USERINFO_TOKEN").getValue()));
        ReportDataDto report = new ReportDataDto();
        report.setId(pageReportService.getAccessNum());
        report.setVisitBeginTime(new Date(1_000_000));
        // The stay time is 1,030,000 − 1,000,000 = 30,000 ms, which the event must carry.
        report.setVisitEndTime(new Date(1_030_000));
        report.setFinishPercent(80);

        pageReportService.report(report, page);

        // The event's business id 10 comes from the link carol logged in through, not from the
        // report itself.
        CustomerEventReq event = customerCenter.getEvents().stream()
                .filter(e -> report.getId().equals(e.getEventData().getAccessNum())).findFirst().orElseThrow();
        assertThat(event.getBizId()).isEqualTo(10L);
        assertThat(event.getEventData().getAccessInfo().getStayTime()).isEqualTo(30_000L);
        // With the end now before the begin, the same report is rejected.
        report.setVisitEndTime(new Date(0));
        assertThatThrownBy(() -> pageReportService.report(report, page)).isInstanceOf(IllegalArgumentException.class);
    }

    /** A corp that authorised the customized app, with member zhangsan (张三 at WeChat Work) who is a staff user. */
    private User seedWeworkCorp(long bizId) throws Exception {
        String secret = ww("/standin/corp?corpid=" + corpId + "&agentid=1000005").get("secret").asText();
        jdbc.update("insert into wework_corp(biz_id, corp_id, customized_agent_id, customized_secret) values (?, ?, 1000005, ?)",
                bizId, corpId, secret);
        // The remote member carries the mobile and name later checked, while the local wework_user
        // row starts with the name 'zs'.
        ww("/standin/member?corpid=" + corpId + "&userid=zhangsan&name=%E5%BC%A0%E4%B8%89&mobile=13800000001&gender=1");
        jdbc.update("insert into wework_user(biz_id, corp_id, wework_user_id, name) values (?, ?, 'zhangsan', 'zs')",
                bizId, corpId);
        // The login name is made unique with nanoTime because the user table is not cleared
        // between tests.
        User staff = seedUser(bizId, "zs" + System.nanoTime());
        // The update only changes the database, so the returned object is given the corp id as
        // well.
        jdbc.update("update user set corp_id = ?, wework_user_id = 'zhangsan' where id = ?", corpId, staff.getId());
        staff.setCorpId(corpId);
        return staff;
    }

    private static String code(String shortLink) {
        return shortLink.substring(shortLink.lastIndexOf('/') + 1);
    }

    /** Opens an OAuth page as handed out (the stand-ins' authorize pages) as user; the callback's query. */
    private static MultiValueMap<String, String> open(String oauthUrl, String user) throws Exception {
        // A fragment is never sent to the server, so it is cut off before the request is built.
        URI page = URI.create(oauthUrl.split("#")[0]);
        // If the authorize page does not redirect, orElseThrow fails the test.
        String location = HTTP.send(HttpRequest.newBuilder(page).header("X-Standin-User", user).build(),
                HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").orElseThrow();
        // build(true) marks the Location as already encoded, so the query values come back as they
        // appear in it.
        return UriComponentsBuilder.fromUriString(location).build(true).getQueryParams();
    }

    private JsonNode ww(String path) throws Exception {
        return new ObjectMapper().readTree(HTTP.send(HttpRequest.newBuilder(URI.create(wwHost + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body());
    }
}
