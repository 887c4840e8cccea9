package cn.mirevo.wework.sdk.api;

import cn.mirevo.wework.sdk.exception.WeworkException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.function.Function;

import org.springframework.web.client.RestTemplate;

/**
 * Calls the WeChat Work server API of a corp: the base URL, and the corp's access token from the
 * function given.
 */
public abstract class WeworkApiClient {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final RestTemplate restTemplate;
    private final String apiUrl;
    private final Function<String, String> accessToken;

    protected WeworkApiClient(RestTemplate restTemplate, String apiUrl, Function<String, String> accessToken) {
        this.restTemplate = restTemplate;
        this.apiUrl = apiUrl;
        this.accessToken = accessToken;
    }

    /** POSTs the body as JSON to the path (with its query) and reads the answer as the type. */
    protected <T> T post(String corpId, String path, Object body, Class<T> type) {
        String sep = path.contains("?") ? "&" : "?";
        JsonNode resp = restTemplate.postForObject(apiUrl + path + sep + "access_token={0}", body, JsonNode.class,
                accessToken.apply(corpId));
        if (resp == null || resp.path("errcode").asInt() != 0) {
            throw new WeworkException(resp == null ? -1 : resp.path("errcode").asInt(), resp == null ? null : resp.path("errmsg").asText());
        }
        return MAPPER.convertValue(resp, type);
    }
}
