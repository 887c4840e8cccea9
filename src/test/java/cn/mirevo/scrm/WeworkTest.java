package cn.mirevo.scrm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.BooleanSupplier;

/**
 * Plays what a corp admin and its customers do in WeChat Work itself (the stand-in's /standin
 * pages), and the web tier's part of setting the logged-in user.
 */
public abstract class WeworkTest extends StandInTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /** A corp id of its own for each test, so state kept by the stand-ins does not mix. */
    protected final String corpId = "ww" + System.nanoTime();

    public static JsonNode wework(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:18082" + path))
                .method(method, HttpRequest.BodyPublishers.ofString(body == null ? "" : body)).build();
        return new ObjectMapper().readTree(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /** An app the admin creates in the corp; its secret. */
    protected String newAppSecret() throws Exception {
        return wework("POST", "/standin/app?corpid=" + corpId, null).get("secret").asText();
    }

    protected void login(Long userId, Long bizId) {
        CurrentUserInfo user = new CurrentUserInfo();
        user.setId(userId);
        user.setBizId(bizId);
        user.setCorpId(corpId);
        LoginUtils.setCurrentUser(user);
    }

    /** Waits up to 20 s for work the services hand to their own threads. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not done in time");
        }
    }
}
