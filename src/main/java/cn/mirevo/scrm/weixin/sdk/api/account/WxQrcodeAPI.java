/*
 * Creates WeChat parametric QR codes and builds the URL that shows one. The four public
 * createQrcode overloads only pick the action name and scene key: an integer id or a string,
 * temporary when an expiry is given and permanent otherwise. All of them delegate to create, which
 * posts the JSON body and checks the answer with WeixinException.isSuccess. The ticket in that
 * answer is what getQrcodeUrl takes.
 */
package cn.mirevo.scrm.weixin.sdk.api.account;

import cn.mirevo.scrm.weixin.sdk.entity.account.CreateQrcodeResult;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import com.google.common.collect.ImmutableMap;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 带参数二维码API: an integer scene id or a string scene; with expireSeconds a temporary code,
 * without it a permanent one.
 */
@Slf4j
@Component
public class WxQrcodeAPI {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 创建二维码, {0} access_token
     */
    @Value("${wx.qrcode.create}")
    private String wxQrcodeCreate;

    /**
     * 通过ticket换取二维码, {0} URL-encoded ticket
     */
    @Value("${wx.qrcode.show}")
    private String wxQrcodeShow;

    /**
     * The overload is chosen by static type: createQrcode(token, 42, 600) takes this one. A
     * literal null as the scene does not compile, because it matches both the Integer and String
     * forms.
     */
    public CreateQrcodeResult createQrcode(@NonNull String accessToken, @NonNull Integer sceneId,
                                           Integer expireSeconds) throws WeixinException {
        return create(accessToken, "QR_SCENE", "scene_id", sceneId, expireSeconds);
    }

    public CreateQrcodeResult createQrcode(@NonNull String accessToken, @NonNull String sceneStr,
                                           Integer expireSeconds) throws WeixinException {
        return create(accessToken, "QR_STR_SCENE", "scene_str", sceneStr, expireSeconds);
    }

    public CreateQrcodeResult createQrcode(@NonNull String accessToken, @NonNull Integer sceneId) throws WeixinException {
        return create(accessToken, "QR_LIMIT_SCENE", "scene_id", sceneId, null);
    }

    public CreateQrcodeResult createQrcode(@NonNull String accessToken, @NonNull String sceneStr) throws WeixinException {
        return create(accessToken, "QR_LIMIT_STR_SCENE", "scene_str", sceneStr, null);
    }

    public String getQrcodeUrl(@NonNull String ticket) {
        // The ticket is form-encoded in UTF-8 before going into {0}, so "a b/c" becomes "a+b%2Fc"
        // and reserved characters in the ticket cannot break the query.
        return MessageFormat.format(wxQrcodeShow, URLEncoder.encode(ticket, StandardCharsets.UTF_8));
    }

    private CreateQrcodeResult create(String accessToken, String actionName, String sceneKey, Object scene,
                                      Integer expireSeconds) {
        log.info("create qrcode with actionName={}, scene={}, expireSeconds={}", actionName, scene, expireSeconds);
        Map<String, Object> params = new HashMap<>();
        params.put("action_name", actionName);
        // Nests the scene as action_info.scene.<sceneKey>, for example {"scene":{"scene_id":42}}.
        // ImmutableMap rejects a null scene, and the public @NonNull checks already exclude one.
        params.put("action_info", ImmutableMap.of("scene", ImmutableMap.of(sceneKey, scene)));
        // Left out when null, as in the two permanent overloads, so no expire_seconds key is sent.
        if (expireSeconds != null) {
            params.put("expire_seconds", expireSeconds);
        }
        String url = MessageFormat.format(wxQrcodeCreate, accessToken);
        CreateQrcodeResult result = restTemplate.postForObject(url, params, CreateQrcodeResult.class);
        WeixinException.isSuccess(result);
        return result;
    }
}
