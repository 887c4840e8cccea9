/*
 * Wraps WeChat's temporary-media endpoints over the injected RestTemplate. upload and uploadImg
 * post a file as multipart form data built by media and MaterialApi.multipart, and get downloads a
 * media by id. Each URL is a configured MessageFormat pattern filled in by position with the
 * access token and, where needed, the type value or media id. Answers are passed to
 * WeixinException.isSuccess before being returned.
 */
package cn.mirevo.scrm.weixin.sdk.api;

import cn.mirevo.scrm.weixin.sdk.api.material.MaterialApi;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.UploadImgResp;
import cn.mirevo.scrm.weixin.sdk.entity.media.Attachment;
import cn.mirevo.scrm.weixin.sdk.entity.media.MediaResult;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 临时素材API: upload a temporary media (kept three days), upload an image for use inside a news
 * article. The file goes as the multipart part "media".
 */
@Slf4j
@Component
public class WxMediaAPI {

    /**
     * Only used to read a JSON error answer in get; unknown keys are ignored, so extra fields in
     * the answer do not make the read fail.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 新增临时素材, {0} access_token, {1} type
     */
    @Value("${wx.media.upload}")
    private String wxMediaUpload;

    /**
     * 上传图文消息内的图片获取URL, {0} access_token
     */
    @Value("${wx.media.uploadimg}")
    private String wxMediaUploadImg;

    /**
     * 获取临时素材, {0} access_token, {1} media_id
     */
    @Value("${wx.media.get}")
    private String wxMediaGet;

    /**
     * {1} takes type.getValue(), not the enum constant's name. FileSystemResource reads the file
     * only when RestTemplate writes the request, so the file must exist until the call returns.
     */
    public MediaResult upload(@NonNull String accessToken, @NonNull WxMediaType type, @NonNull File file) {
        log.info("upload {} media {}", type.getValue(), file.getName());
        String url = MessageFormat.format(wxMediaUpload, accessToken, type.getValue());
        MediaResult resp = restTemplate.postForObject(url, MaterialApi.multipart(media(file)), MediaResult.class);
        WeixinException.isSuccess(resp);
        return resp;
    }

    /**
     * Downloads a temporary media; a JSON answer is WeChat's error.
     */
    public Attachment get(@NonNull String accessToken, @NonNull String mediaId) throws IOException, GeneralSecurityException {
        String url = MessageFormat.format(wxMediaGet, accessToken, mediaId);
        ResponseEntity<byte[]> entity = restTemplate.getForEntity(url, byte[].class);
        MediaType type = entity.getHeaders().getContentType();
        // includes ignores parameters, so application/json;charset=UTF-8 also matches. A media
        // body such as image/jpeg skips this check and goes straight to the attachment.
        if (type != null && type.includes(MediaType.APPLICATION_JSON)) {
            WeixinException.isSuccess(MAPPER.readValue(entity.getBody(), MediaResult.class));
        }
        // Reached for any non-JSON answer and for a JSON one that isSuccess lets through; the file
        // name comes from Content-Disposition, URL-decoded.
        return MaterialApi.attachment(entity);
    }

    public UploadImgResp uploadImg(@NonNull String accessToken, @NonNull File file) {
        String url = MessageFormat.format(wxMediaUploadImg, accessToken);
        UploadImgResp resp = restTemplate.postForObject(url, MaterialApi.multipart(media(file)), UploadImgResp.class);
        WeixinException.isSuccess(resp);
        return resp;
    }

    /**
     * Builds a single-part form whose part name "media" is the one WeChat reads the file from;
     * upload and uploadImg both use it.
     */
    private static MultiValueMap<String, Object> media(File file) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("media", new FileSystemResource(file));
        return parts;
    }
}
