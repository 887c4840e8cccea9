package cn.mirevo.scrm;

import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.PlatformInfo;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.PlatformInfoMapper;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Boots the program against MariaDB, Redis and the WeChat stand-in, and plays the parts WeChat's
 * own pages play: a fan opening an OAuth page, an admin authorising an account to the component.
 */
@SpringBootTest
public abstract class StandInTest {

    protected static final String STAND_IN = System.getProperty("standin.weixin", "http://127.0.0.1:18081");

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected PlatformInfoMapper platformInfoMapper;

    @Autowired
    protected OfficialAccountMapper officialAccountMapper;

    @Autowired
    protected OfficialTokenService officialTokenService;

    @Autowired
    protected UserMapper userMapper;

    @Autowired
    private CacheManager cacheManager;

    @Value("${wx.component.appid}")
    protected String componentAppId;

    @BeforeEach
    void cleanTables() {
        for (String table : new String[] {"platform_info", "official_account", "official_account_operator",
                "official_account_fans_token", "user"}) {
            jdbc.update("delete from `" + table + "`");
        }
        cacheManager.getCacheNames().forEach(name -> cacheManager.getCache(name).clear());
    }

    @AfterEach
    void logout() {
        LoginUtils.clear();
    }

    /** A staff user of the business, stored in the user table. */
    protected User seedUser(Long bizId, String name) {
        User user = new User();
        user.setBizId(bizId);
        user.setCorpId("corp" + bizId);
        user.setNum("num-" + name);
        user.setName(name);
        user.setIsSystem(0);
        userMapper.insertSelective(user);
        return user;
    }

    /** Makes the user the caller of the services this thread calls next, as the web tier does. */
    protected static void login(User user) {
        CurrentUserInfo info = new CurrentUserInfo();
        info.setId(user.getId());
        info.setName(user.getName());
        info.setBizId(user.getBizId());
        info.setCorpId(user.getCorpId());
        LoginUtils.setCurrentUser(info);
    }

    /** The component's row as the verify-ticket push leaves it: a ticket, no token yet. */
    protected PlatformInfo seedPlatform() {
        PlatformInfo info = new PlatformInfo();
        info.setAppId(componentAppId);
        info.setVerifyTicket("ticket@" + System.nanoTime());
        platformInfoMapper.insertSelective(info);
        return info;
    }

    /** An account an admin has authorised to the component, with an expired access token. */
    protected OfficialAccount seedAccount(String appId) throws Exception {
        OfficialAccount account = new OfficialAccount();
        account.setAppId(appId);
        account.setAuthStatus(1);
        account.setRefreshToken(get("/standin/authorizer?appid=" + appId).get("authorizer_refresh_token").asText());
        account.setTokenExpireTime(new Date(0));
        officialAccountMapper.insertSelective(account);
        return account;
    }

    /** The access token of a freshly authorised account, as the program obtains it. */
    protected String officialAccessToken(String appId) throws Exception {
        if (platformInfoMapper.getByAppId(componentAppId) == null) {
            seedPlatform();
        }
        seedAccount(appId);
        return officialTokenService.getOfficialAccessToken(appId);
    }

    /** Opens an OAuth page as the given fan and returns the code WeChat redirects back with. */
    protected static String authorize(String pageUrl, String fan) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(pageUrl.split("#")[0]))
                .header("X-Standin-User", fan).build();
        String location = HTTP.send(request, HttpResponse.BodyHandlers.discarding()).headers()
                .firstValue("Location").orElseThrow();
        return UriComponentsBuilder.fromUriString(location).build().getQueryParams().getFirst("code");
    }

    protected static JsonNode get(String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(STAND_IN + path)).build();
        return new ObjectMapper().readTree(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }
}
