package cn.mirevo.scrm.page.auth.dto;

import com.kuaike.common.utils.JacksonUtil;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import lombok.Data;

/**
 * What an OAuth page carries through WeChat Work's redirect (the v parameter): the business and the page to land on.
 */
@Data
public class OAuthPageDto {

    private Long bizId;
    private String url;

    /** The parameter form: URL-safe Base64 of the JSON. */
    public String encrypt() {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(JacksonUtil.obj2Str(this).getBytes(StandardCharsets.UTF_8));
    }

    /** The page info of a parameter; null when it is not one. */
    public static OAuthPageDto decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return JacksonUtil.str2Obj(new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8), OAuthPageDto.class);
        } catch (Exception e) {
            return null;
        }
    }
}
