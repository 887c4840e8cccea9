package cn.mirevo.scrm.weixin.sdk.api;

import cn.mirevo.scrm.weixin.sdk.api.material.MaterialApi;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.UploadImgResp;
import cn.mirevo.scrm.weixin.sdk.entity.media.MediaResult;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import java.io.File;
import java.text.MessageFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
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

    public MediaResult upload(@NonNull String accessToken, @NonNull WxMediaType type, @NonNull File file) {
        log.info("upload {} media {}", type.getValue(), file.getName());
        String url = MessageFormat.format(wxMediaUpload, accessToken, type.getValue());
        MediaResult resp = restTemplate.postForObject(url, MaterialApi.multipart(media(file)), MediaResult.class);
        WeixinException.isSuccess(resp);
        return resp;
    }

    public UploadImgResp uploadImg(@NonNull String accessToken, @NonNull File file) {
        String url = MessageFormat.format(wxMediaUploadImg, accessToken);
        UploadImgResp resp = restTemplate.postForObject(url, MaterialApi.multipart(media(file)), UploadImgResp.class);
        WeixinException.isSuccess(resp);
        return resp;
    }

    private static MultiValueMap<String, Object> media(File file) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("media", new FileSystemResource(file));
        return parts;
    }
}
