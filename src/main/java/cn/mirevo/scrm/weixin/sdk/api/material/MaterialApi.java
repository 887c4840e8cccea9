/*
 * Calls WeChat's permanent-material endpoints and supplies helpers that WxMediaAPI shares.
 * addMaterial and addVideo go through upload, which builds a form with the file and an optional
 * description and sends it with the multipart wrapper. addNews posts a JSON request. getMaterial
 * sorts the answer into a news, a video, a plain file or other JSON. attachment turns a downloaded
 * response into a named stream and is also used by WxMediaAPI.get.
 */
package cn.mirevo.scrm.weixin.sdk.api.material;

import cn.mirevo.scrm.weixin.sdk.entity.material.dto.NewsContent;
import cn.mirevo.scrm.weixin.sdk.entity.material.dto.VideoMaterialDto;
import cn.mirevo.scrm.weixin.sdk.entity.material.req.AddNewsReq;
import cn.mirevo.scrm.weixin.sdk.entity.material.req.AddVideoReq;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.AddMaterialResp;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.AddNewsResp;
import cn.mirevo.scrm.weixin.sdk.entity.material.resp.GetMaterialResp;
import cn.mirevo.scrm.weixin.sdk.entity.media.Attachment;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.sdk.utils.JsonUtil;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 永久素材API. Each method puts the access token into slot {0} of its configured URL; uploads
 * are multipart with the file as "media".
 */
@Slf4j
@Component
public class MaterialApi {

    /**
     * Reads getMaterial's JSON answers both as GetMaterialResp and as NewsContent, so each type
     * must ignore the other's keys; unknown keys never fail a read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 新增其他类型永久素材, {0} access_token, {1} type
     */
    @Value("${wx.material.add_material}")
    private String wxMaterialAdd;

    /**
     * 新增永久图文素材
     */
    @Value("${wx.material.add_news}")
    private String wxMaterialAddNews;

    /**
     * 获取永久素材
     */
    @Value("${wx.material.get_material}")
    private String wxMaterialGet;

    public AddMaterialResp addMaterial(@NonNull String accessToken, @NonNull WxMediaType type, @NonNull File file) {
        return upload(accessToken, type, file, null);
    }

    /**
     * The video description is a JSON string form part, {"title":..., "introduction":...}. A null
     * introduction becomes "" because ImmutableMap.of rejects null values, and a null title throws
     * NullPointerException.
     */
    public AddMaterialResp addVideo(@NonNull String accessToken, @NonNull File file, @NonNull AddVideoReq req) {
        return upload(accessToken, WxMediaType.Video, file, JsonUtil.obj2Str(ImmutableMap.of("title", req.getTitle(),
                "introduction", req.getIntroduction() == null ? "" : req.getIntroduction())));
    }

    public AddNewsResp addNews(@NonNull String accessToken, @NonNull AddNewsReq req) {
        String url = MessageFormat.format(wxMaterialAddNews, accessToken);
        AddNewsResp resp = restTemplate.postForObject(url, req, AddNewsResp.class);
        WeixinException.isSuccess(resp);
        return resp;
    }

    /**
     * A news comes back as {"news_item": [...]}, a video as {"title", "description", "down_url"}
     * (its file is fetched from down_url); any other material is the file itself.
     */
    public GetMaterialResp getMaterial(@NonNull String accessToken, @NonNull String mediaId) throws IOException {
        String url = MessageFormat.format(wxMaterialGet, accessToken);
        // The media id goes in a JSON body, not the URL. The answer is kept as raw bytes because
        // it may be JSON or a file.
        ResponseEntity<byte[]> entity = restTemplate.postForEntity(url, ImmutableMap.of("media_id", mediaId), byte[].class);
        byte[] body = entity.getBody();
        GetMaterialResp resp;
        // A body that is not JSON, such as an image, fails this parse. It is returned as type 3
        // with the bytes as an attachment, before any isSuccess check.
        try {
            resp = MAPPER.readValue(body, GetMaterialResp.class);
        } catch (IOException e) {
            resp = new GetMaterialResp();
            resp.setType(3);
            resp.setAttachment(attachment(entity));
            return resp;
        }
        WeixinException.isSuccess(resp);
        // Parses the same bytes a second time, looking for news_item. Type 1 is a news, type 2 is
        // a video whose file is fetched with a GET on down_url, and type 0 is any other JSON
        // answer.
        NewsContent news = MAPPER.readValue(body, NewsContent.class);
        if (news.getNewsItem() != null) {
            resp.setType(1);
            resp.setNews(news);
        } else if (resp.getDownUrl() != null) {
            resp.setType(2);
            VideoMaterialDto video = new VideoMaterialDto();
            video.setTitle(resp.getTitle());
            video.setDescription(resp.getDescription());
            video.setDownUrl(resp.getDownUrl());
            video.setAttachment(attachment(restTemplate.getForEntity(resp.getDownUrl(), byte[].class)));
            resp.setVideo(video);
        } else {
            resp.setType(0);
        }
        return resp;
    }

    /**
     * A downloaded file, named by its Content-Disposition.
     */
    public static Attachment attachment(ResponseEntity<byte[]> entity) {
        Attachment attachment = new Attachment();
        // Spring gives an empty disposition when the header is absent, so name is then null rather
        // than an exception. The name is form-decoded: my%20file.jpg and my+file.jpg both become
        // "my file.jpg".
        String name = entity.getHeaders().getContentDisposition().getFilename();
        attachment.setFileName(name == null ? null : URLDecoder.decode(name, StandardCharsets.UTF_8));
        // A null body gives an empty stream instead of null.
        attachment.setInputStream(new ByteArrayInputStream(entity.getBody() == null ? new byte[0] : entity.getBody()));
        return attachment;
    }

    private AddMaterialResp upload(String accessToken, WxMediaType type, File file, String description) {
        log.info("add {} material {}", type.getValue(), file.getName());
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // LinkedMultiValueMap keeps insertion order, so the file part is written before the
        // description part.
        parts.add("media", new FileSystemResource(file));
        if (description != null) {
            parts.add("description", description);
        }
        String url = MessageFormat.format(wxMaterialAdd, accessToken, type.getValue());
        AddMaterialResp resp = restTemplate.postForObject(url, multipart(parts), AddMaterialResp.class);
        WeixinException.isSuccess(resp);
        return resp;
    }

    /**
     * The parts as a multipart/form-data request.
     */
    public static HttpEntity<MultiValueMap<String, Object>> multipart(MultiValueMap<String, Object> parts) {
        // The header tells RestTemplate's form converter to write each entry as its own part, and
        // the converter adds a generated boundary to the content type.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return new HttpEntity<>(parts, headers);
    }
}
