// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.client;

import com.fasc.open.api.bean.base.BaseRes;
import com.fasc.open.api.exception.ApiException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/** The app's credentials and server; posts a request as the form field bizContent. */
public class OpenApiClient {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    static final ObjectMapper JSON = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String appId;
    private final String appSecret;
    private final String serverUrl;

    public OpenApiClient(String appId, String appSecret, String serverUrl) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.serverUrl = serverUrl;
    }

    String getAppSecret() {
        return appSecret;
    }

    <T> BaseRes<T> post(String path, String accessToken, Object req, Class<T> dataClass) throws ApiException {
        try {
            String body = "bizContent=" + URLEncoder.encode(JSON.writeValueAsString(req), StandardCharsets.UTF_8);
            // Only the app id and, when given, the access token go into headers here; the SDK's
            // own client also signs each request with the app secret, and no such signature is
            // computed or sent in this stub.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(serverUrl + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("X-FASC-App-Id", appId)
                    .POST(HttpRequest.BodyPublishers.ofString(body));
            if (accessToken != null) {
                request.header("X-FASC-AccessToken", accessToken);
            }
            String reply = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
            JavaType type = JSON.getTypeFactory().constructParametricType(BaseRes.class, dataClass);
            return JSON.readValue(reply, type);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new ApiException("request " + path + " failed", e);
        }
    }
}
