package cn.mirevo.pay.business.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Signs requests to the pay centre with the caller's key: HMAC-SHA256 over the request's fields
 * (all but sign) in name order, as the pay centre checks them.
 */
@Component
public class PayCertBackgroundService {

    @Value("${pay.business.sign-key}")
    private String signKey;

    public String getSign(Object request) {
        JSONObject fields = (JSONObject) JSON.toJSON(request);
        fields.remove("sign");
        String content = JSON.toJSONString(new TreeMap<>(fields), SerializerFeature.MapSortField);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("sign request failed", e);
        }
    }
}
