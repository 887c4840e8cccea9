/*
 * Wraps the WeChat mini-program code management HTTP endpoints: committing code, fetching the
 * trial QR code, uploading media, submitting for audit, querying the latest audit status,
 * releasing, and reading or setting privacy information. Every public method first checks that the
 * access token is not blank with Guava Preconditions, then fills the token into a URL template
 * injected from Spring properties using MessageFormat. It sends the request through the shared
 * injected RestTemplate and passes the parsed body to WeixinException.isSuccess before returning
 * it. The templates are expected to carry the token at placeholder {0}, and the QR code template
 * also carries the path at {1}.
 */
package cn.mirevo.scrm.weixin.sdk.api.applet;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req.CommitCodeReq;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req.SetPrivacySettingReq;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.req.SubmitAuditReq;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp.GetCodePrivacyInfoResp;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp.LatestAuditStatusResp;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp.SubmitAuditResp;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp.UploadMediaResp;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 提审服务
 *
 */
@Component
public class AppletCodeManageAPI {
    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(AppletCodeManageAPI.class);

    /**
     * 微信请求服务
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 上传代码并生成体验版
     */
    @Value("${wx.applet.code_management.commit_code}")
    private String commitCodeUrl;

    /**
     * 获取体验版二维码
     */
    @Value("${wx.applet.code_management.getQrcode}")
    private String getQrCodeUrl;

    /**
     * 提交审核
     */
    @Value("${wx.applet.code_management.submit_audit}")
    private String submitAuditUrl;

    /**
     * 上传多媒体文件
     */
    @Value("${wx.applet.code_management.upload_media}")
    private String uploadMediaUrl;

    /**
     * 查询最新一次审核信息
     */
    @Value("${wx.applet.code_management.get_latest_audit_status}")
    private String getLatestAuditStatusUrl;

    /**
     * 发布
     */
    @Value("${wx.applet.code_management.release}")
    private String releaseUrl;

    /**
     * 获取隐私接口
     */
    @Value("${wx.applet.code_management.get_code_privacy_info}")
    private String getCodePrivacyInfoUrl;

    /**
     * 设置隐私信息
     */
    @Value("${wx.applet.code_management.set_privacy_setting}")
    private String setPrivacySettingUrl;

    /**
     * 配置小程序隐私信息
     *
     * @param accessToken 是	调用接口的授权小程序接口调用凭证
     */
    public ErrorCode setPrivacySetting(@NonNull String accessToken, @NonNull SetPrivacySettingReq req) {
        log.info("setPrivacySetting with req={}", req);
        // isNoneBlank with a single argument fails for an empty or whitespace-only token such as "
        // ", not just null, raising IllegalArgumentException with the given message before any
        // request is sent.
        Preconditions.checkArgument(StringUtils.isNoneBlank(accessToken), "accessToken不能为空");
        Preconditions.checkArgument(Objects.nonNull(req), "req不能为空");

        ResponseEntity<ErrorCode> resp = null;

        HttpHeaders headers = new HttpHeaders();
        // The JSON content type makes RestTemplate's message converters serialize the request
        // object as a JSON body.
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        HttpEntity<SetPrivacySettingReq> httpEntity = new HttpEntity(req, headers);

        // MessageFormat replaces {0} in the configured template with the token, e.g.
        // "...?access_token={0}" with token "abc" becomes "...?access_token=abc".
        String url = MessageFormat.format(setPrivacySettingUrl, accessToken);
        resp = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);

        ErrorCode result = resp.getBody();
        // The body is checked with WeixinException.isSuccess before being handed back, so callers
        // receive it only after that check.
        WeixinException.isSuccess(result);
        return result;
    }

    /**
     * 上传代码
     *
     * @param accessToken 是	调用接口的授权小程序接口调用凭证
     */
    public ErrorCode commitCode(@NonNull String accessToken, @NonNull CommitCodeReq req) {
        log.info("commitCode with req={}", req);
        Preconditions.checkArgument(StringUtils.isNoneBlank(accessToken), "accessToken不能为空");
        Preconditions.checkArgument(Objects.nonNull(req), "req不能为空");

        ResponseEntity<ErrorCode> resp = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        HttpEntity<CommitCodeReq> httpEntity = new HttpEntity(req, headers);

        // Same request shape as setPrivacySetting: the JSON body is the commit request, and the
        // token goes into the URL through {0}.
        String url = MessageFormat.format(commitCodeUrl, accessToken);
        resp = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);

        ErrorCode result = resp.getBody();
        WeixinException.isSuccess(result);
        return result;

    }

    /**
     * Extensions are matched exactly as FilenameUtils returns them, which is case-sensitive, so
     * "logo.PNG" yields "PNG", matches neither set and falls through to the rejecting branch.
     */
    private static final Set<String> images = Sets.newHashSet("png", "jpg", "jpeg", "gif");
    private static final Set<String> videos = Sets.newHashSet("mp4");


    /**
     * 上传多媒体文件
     *
     * @param accessToken 是	调用接口的授权小程序接口调用凭证
     */
    public UploadMediaResp uploadMedia(@NonNull String accessToken, String fileName, File file) {
        log.info("uploadMedia with fileName={}", fileName);
        Preconditions.checkArgument(StringUtils.isNoneBlank(accessToken), "accessToken不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(fileName), "fileName不能为空");
        Preconditions.checkArgument(Objects.nonNull(file) && file.exists(), "file不能为空");

        // The extension is taken from the fileName argument, not from the File's own name;
        // "a.b.jpg" gives "jpg", and a name with no dot gives "", which is in neither set.
        String extension = FilenameUtils.getExtension(fileName);

        if (images.contains(extension)) {
            // The limit is 2 * 1024 * 1024 = 2,097,152 bytes, and a file of exactly that length
            // passes because the comparison is <=.
            Preconditions.checkArgument(file.length() <= 2 * 1024 * 1024, "图片文件最大2M");
        } else if (videos.contains(extension)) {
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes for mp4 files.
            Preconditions.checkArgument(file.length() <= 10 * 1024 * 1024, "视频文件最大10M");
        } else {
            // This branch is reached only when the extension is in neither set, so the condition
            // is false here and the call always throws IllegalArgumentException carrying the
            // supported-format message.
            Preconditions.checkArgument(images.contains(extension) || videos.contains(extension), "图片支持PNG,JPEG,JPG,GIF格式,视频支持MP4格式");
        }
        ResponseEntity<UploadMediaResp> resp = null;

        HttpHeaders headers = new HttpHeaders();
        // A multipart form body is needed so the file content and the file name can be sent as
        // separate parts.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        FileSystemResource resource = new FileSystemResource(file);

        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        // Wrapping the file in a FileSystemResource lets RestTemplate's form converter send it as
        // a file part named "media", while "filename" is added as a plain text field.
        param.add("media", resource);
        param.add("filename", fileName);

        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity(param, headers);

        String url = MessageFormat.format(uploadMediaUrl, accessToken);
        // exchange with HttpMethod.POST sends the multipart entity with its headers and parses the
        // response into UploadMediaResp.
        resp = restTemplate.exchange(url, HttpMethod.POST, httpEntity, UploadMediaResp.class);

        UploadMediaResp result = resp.getBody();
        WeixinException.isSuccess(result);

        return result;


    }

    /**
     * 查询最新一次审核信息
     *
     * @param accessToken 是	调用接口的授权小程序接口调用凭证
     */
    public LatestAuditStatusResp getLatestAuditStatus(@NonNull String accessToken) {
        log.info("getLatestAuditStatus");
        Preconditions.checkArgument(StringUtils.isNoneBlank(accessToken), "accessToken不能为空");

        ResponseEntity<LatestAuditStatusResp> resp = null;

        // This is a GET whose only parameter is the token in the URL, so there is no request body
        // or explicit content type.
        String url = MessageFormat.format(getLatestAuditStatusUrl, accessToken);
        resp = restTemplate.getForEntity(url, LatestAuditStatusResp.class);

        LatestAuditStatusResp result = resp.getBody();
        WeixinException.isSuccess(result);
        return result;
    }

    /**
     * 发布
     *
     * @param accessToken 是	调用接口的授权小程序接口调用凭证
     */
    public ErrorCode release(@NonNull String accessToken) {
        log.info("release");
        Preconditions.checkArgument(StringUtils.isNoneBlank(accessToken), "accessToken不能为空");

        ResponseEntity<ErrorCode> resp = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        // An empty HashMap is serialized as the JSON body "{}", so the POST carries a valid JSON
        // object even though the release call takes no parameters.
        HttpEntity<Map<String, Objects>> httpEntity = new HttpEntity(Maps.newHashMap(), headers);

        String url = MessageFormat.format(releaseUrl, accessToken);
        resp = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);

        ErrorCode result = resp.getBody();
        WeixinException.isSuccess(result);
        return result;
    }

    /**
     * 获取体验版二维码
     *
     * @param accessToken 是	调用接口的授权小程序接口调用凭证
     */
    public void getQrCode(@NonNull String accessToken, @NonNull String path) throws IOException {
        log.info("getQrCode with path={}", path);
        Preconditions.checkArgument(StringUtils.isNoneBlank(accessToken), "accessToken不能为空");
        // The path is URL-encoded only when it is not blank, so a query-bearing path such as
        // "pages/index?id=1" becomes "pages%2Findex%3Fid%3D1" and cannot break the outer URL; a
        // blank path is passed through unchanged.
        if (StringUtils.isNotBlank(path)) {
            path = URLEncoder.encode(path, "UTF-8");
        }
        // The token fills {0} and the encoded path fills {1} in the configured template.
        String url = MessageFormat.format(getQrCodeUrl, accessToken, path);
        // The response is parsed as ErrorCode and only checked; the method returns nothing, so no
        // response content reaches the caller.
        ResponseEntity<ErrorCode> resp = restTemplate.getForEntity(url, ErrorCode.class);

        ErrorCode result = resp.getBody();
        WeixinException.isSuccess(result);
    }


    /**
     * 提交审核
     *
     * @param accessToken 是	调用接口的授权小程序接口调用凭证
     */
    public SubmitAuditResp submitAudit(@NonNull String accessToken, @NonNull SubmitAuditReq req) {
        log.info("submitAudit with req={}", req);
        Preconditions.checkArgument(StringUtils.isNoneBlank(accessToken), "accessToken不能为空");
        // Apart from the Lombok @NonNull null check on req, the audit request is not validated
        // here and is sent as-is in the JSON body.
        ResponseEntity<SubmitAuditResp> resp = null;

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        HttpEntity<SubmitAuditReq> httpEntity = new HttpEntity(req, headers);

        String url = MessageFormat.format(submitAuditUrl, accessToken);
        resp = restTemplate.postForEntity(url, httpEntity, SubmitAuditResp.class);

        SubmitAuditResp result = resp.getBody();
        WeixinException.isSuccess(result);
        return result;

    }

    /**
     * 获取隐私接口
     *
     * @param accessToken 是	调用接口的授权小程序接口调用凭证
     */
    public GetCodePrivacyInfoResp getCodePrivacyInfo(@NonNull String accessToken) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(accessToken), "accessToken不能为空");
        ResponseEntity<GetCodePrivacyInfoResp> resp = null;
        // Like getLatestAuditStatus, this is a GET with the token as its only input, and the
        // parsed body is checked before it is returned.
        String url = MessageFormat.format(getCodePrivacyInfoUrl, accessToken);
        resp = restTemplate.getForEntity(url, GetCodePrivacyInfoResp.class);

        GetCodePrivacyInfoResp result = resp.getBody();
        WeixinException.isSuccess(result);
        return result;

    }

}
