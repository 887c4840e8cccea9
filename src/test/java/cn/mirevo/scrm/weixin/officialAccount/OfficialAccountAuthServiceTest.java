/*
 * Walks the account authorization flow from start to finish. bind opens the auth URL for a chosen
 * account and reads the redirect, and callback passes that redirect's auth code and expiry to
 * OfficialAccountAuthService.callback under the admin's number. The first test also listens on the
 * weixin callback topic for the fans-sync announcement, then checks the stored account and its
 * manager operator. The second test covers a refused unverified account, an unknown admin number
 * and rebinding an account whose auth_status was set to 0.
 */
package cn.mirevo.scrm.weixin.officialAccount;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountAuthService;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.permission.entity.User;

import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

class OfficialAccountAuthServiceTest extends StandInTest {

    @Autowired
    private OfficialAccountAuthService authService;

    /**
     * The topic the fans-sync announcement is read from.
     */
    @Value("${kafka.topic.weixin_callback}")
    private String topic;

    /** The admin opens the auth page, picks the account and is sent back to /official/{num}/auth.json. */
    private URI bind(String account) throws Exception {
        // standin_appid picks the account the auth page authorizes, and further parameters can
        // ride along in it, as the second test does.
        HttpRequest page = HttpRequest.newBuilder(URI.create(authService.getAuthUrl() + "&standin_appid=" + account)).build();
        // A default HttpClient does not follow redirects, so the Location header is the redirect
        // target itself.
        return URI.create(HttpClient.newHttpClient().send(page, HttpResponse.BodyHandlers.discarding())
                .headers().firstValue("Location").orElseThrow());
    }

    private boolean callback(User admin, URI redirect) {
        MultiValueMap<String, String> q = UriComponentsBuilder.fromUri(redirect).build().getQueryParams();
        // auth_code is URL-decoded before use, and expires_in is parsed as an int.
        return authService.callback(admin.getNum(), URLDecoder.decode(q.getFirst("auth_code"), StandardCharsets.UTF_8),
                Integer.parseInt(q.getFirst("expires_in")));
    }

    @Test
    void adminBindsAccountWhichIsStoredWithItsManagerAndFansSyncIsAnnounced() throws Exception {
        seedPlatform();
        User admin = seedUser(3101L, "a3admin");
        login(admin);
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", "127.0.0.1:9092",
                "group.id", "a3-" + UUID.randomUUID()), new StringDeserializer(), new StringDeserializer())) {
            TopicPartition partition = new TopicPartition(topic, 0);
            consumer.assign(List.of(partition));
            // seekToEnd is lazy; calling position forces it, so only messages sent after this
            // point are read.
            consumer.seekToEnd(List.of(partition));
            consumer.position(partition);

            URI redirect = bind("wxa3bind01");
            assertThat(redirect.getPath()).isEqualTo("/official/" + admin.getNum() + "/auth.json");
            assertThat(callback(admin, redirect)).isTrue();

            String message = null;
            // Polls up to 20 times for 500 ms each, keeping a record whose value names the
            // account.
            for (int i = 0; i < 20 && message == null; i++) {
                for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
                    message = r.value().contains("wxa3bind01") ? r.value() : message;
                }
            }
            assertThat(message).isEqualTo("{\"type\":\"Sync\",\"msgType\":\"fans\",\"data\":\"wxa3bind01\"}");
        }
        OfficialAccount stored = officialAccountMapper.getByAppId("wxa3bind01");
        assertThat(stored.getBizId()).isEqualTo(3101L);
        assertThat(stored.getAuthStatus()).isEqualTo(1);
        assertThat(stored.getNickName()).isEqualTo("公众号wxa3bind01");
        // The function info is stored as a comma-wrapped list of ids.
        assertThat(stored.getFunctionInfo()).isEqualTo(",1,2,3,4,15,");
        assertThat(stored.getBusinessInfo()).isEqualTo(6);
        // The stored refresh token must equal the one the platform issued for the account.
        assertThat(stored.getRefreshToken()).isEqualTo(get("/standin/authorizer?appid=wxa3bind01").get("authorizer_refresh_token").asText());
        assertThat(jdbc.queryForList("select user_id from official_account_operator where app_id = 'wxa3bind01' and user_identity = 1",
                Long.class)).containsExactly(admin.getId());
    }

    @Test
    void unverifiedAccountIsRefusedAndRebindingRestoresADeletedAccountWithOneManager() throws Exception {
        seedPlatform();
        User admin = seedUser(3102L, "a3admin2");
        login(admin);
        // standin_verify_type=-1 marks the account unverified, so callback returns false and
        // nothing is stored.
        assertThat(callback(admin, bind("wxa3unverified&standin_verify_type=-1"))).isFalse();
        assertThat(officialAccountMapper.getByAppId("wxa3unverified")).isNull();
        assertThatThrownBy(() -> authService.callback("no-such-num", "code", 3600))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("auth user is not found");

        assertThat(callback(admin, bind("wxa3bind02"))).isTrue();
        // auth_status is set to 0 by hand; the second bind sets it back to 1 and adds no second
        // operator row.
        jdbc.update("update official_account set auth_status = 0 where app_id = 'wxa3bind02'");
        assertThat(callback(admin, bind("wxa3bind02"))).isTrue();

        assertThat(officialAccountMapper.getByAppId("wxa3bind02").getAuthStatus()).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(*) from official_account_operator where app_id = 'wxa3bind02'",
                Integer.class)).isEqualTo(1);
    }
}
