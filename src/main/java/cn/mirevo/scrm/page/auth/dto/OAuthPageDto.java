package cn.mirevo.scrm.page.auth.dto;

import com.kuaike.common.utils.JacksonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 授权页参数：经 OAuth 回调地址的 v 参数带回的跳转地址与业务信息
 */
@Data
public class OAuthPageDto {

    /**
     * 授权后跳转的原始url
     */
    private String url;

    private Integer type;

    private Long bizId;

    private String from;

    private String to;

    /**
     * The JSON of this object in URL-safe Base64 (no padding), so it rides in a query parameter.
     */
    public String encrypt() {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(JacksonUtil.obj2Str(this).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The object {@link #encrypt()} gave v for; null when v is blank or not such a value.
     */
    public static OAuthPageDto decrypt(String v) {
        if (StringUtils.isBlank(v)) {
            return null;
        }
        try {
            String json = new String(Base64.getUrlDecoder().decode(v.trim()), StandardCharsets.UTF_8);
            OAuthPageDto dto = JacksonUtil.str2Obj(json, OAuthPageDto.class);
            return dto == null || StringUtils.isBlank(dto.getUrl()) ? null : dto;
        } catch (Exception e) {
            return null;
        }
    }
}
