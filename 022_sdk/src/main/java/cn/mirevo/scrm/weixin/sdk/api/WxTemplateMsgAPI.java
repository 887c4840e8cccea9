/*
 * Manages an account's template messages over HTTP: setting and reading its industry, adding,
 * listing and deleting private templates, and sending a templated message. Each method fills
 * placeholder {0} of its endpoint pattern with the access token. Methods that take arguments check
 * them with Preconditions before any request is built. Each then posts a JSON body or issues a GET
 * through the shared RestTemplate. Every decoded reply goes to WeixinException.isSuccess, and the
 * method then returns the body, one field of it, or nothing.
 */
package cn.mirevo.scrm.weixin.sdk.api;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.message.mass.resp.MsgId;
import cn.mirevo.scrm.weixin.sdk.entity.template.AddTemplate;
import cn.mirevo.scrm.weixin.sdk.entity.template.IndustryInfo;
import cn.mirevo.scrm.weixin.sdk.entity.template.PrivateTemplate;
import cn.mirevo.scrm.weixin.sdk.entity.template.PrivateTemplateList;
import cn.mirevo.scrm.weixin.sdk.entity.template.SetIndustry;
import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateMsg;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.sdk.utils.JsonUtil;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Component
public class WxTemplateMsgAPI {

    /**
     * Shared HTTP client for all six calls. Its converters write the JSON bodies, except in
     * sendTemplateMsg, which serializes the body itself.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 设置所属行业
     */
    @Value("${wx.template.industry.set}")
    private String wxTemplateIndustrySet;

    /**
     * 获取设置的行业信息
     */
    @Value("${wx.template.industry.get}")
    private String wxTemplateIndustryGet;

    /**
     * 获得模板ID
     */
    @Value("${wx.template.add}")
    private String wxTemplateAdd;

    /**
     * 获取模板列表
     */
    @Value("${wx.template.getAll}")
    private String wxTemplateGetAll;

    /**
     * 删除模板
     */
    @Value("${wx.template.delete}")
    private String wxTemplateDelete;

    /**
     * 发送模板消息
     */
    @Value("${wx.message.template.send}")
    private String wxMessageTemplateSend;

    /**
     * 设置所属行业
     */
    public void setIndustry(@NonNull String accessToken,
                            @NonNull SetIndustry params) throws WeixinException {
        log.info("set industry with params={}", params);

        // Both industry ids must be non-null and contain a non-whitespace character. A value of "
        // " fails with IllegalArgumentException before any request is built. The null check on
        // params itself runs earlier, through Lombok.
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getIndustryId1()),
                "主营行业编号为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getIndustryId2()),
                "副营行业编号为空");

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        // The SetIndustry object is serialized as the JSON body, so its serialized field names are
        // what the endpoint receives.
        HttpEntity<SetIndustry> request = new HttpEntity<>(params, headers);

        String url = MessageFormat.format(this.wxTemplateIndustrySet, accessToken);
        ResponseEntity<ErrorCode> response = restTemplate.postForEntity(url, request, ErrorCode.class);

        WeixinException.isSuccess(response.getBody());
    }

    /**
     * 获取设置的行业信息
     */
    public IndustryInfo getIndustry(@NonNull String accessToken) throws WeixinException {
        log.info("get industry");
        String url = MessageFormat.format(this.wxTemplateIndustryGet, accessToken);
        ResponseEntity<IndustryInfo> response = restTemplate.getForEntity(url, IndustryInfo.class);
        IndustryInfo result = response.getBody();

        WeixinException.isSuccess(result);

        return result;
    }

    /**
     * 获得模板ID
     */
    public String addPrivateTemplate(@NonNull String accessToken,
                                     @NonNull AddTemplate addTemplate) throws WeixinException {
        log.info("add template with shortId={}", addTemplate.getTemplateIdShort());

        // The short id must not be blank, and the keyword list must be non-null and non-empty. The
        // null test comes first in the condition, so isEmpty is never called on null.
        Preconditions.checkArgument(StringUtils.isNoneBlank(addTemplate.getTemplateIdShort()),
                "模板短ID为空");
        Preconditions.checkArgument(null != addTemplate.getKeywordNameList() && !addTemplate.getKeywordNameList().isEmpty(),
                "公众号模板消息所属行业编号为空");

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        // The body is built by hand with snake_case keys instead of serializing AddTemplate, so
        // only these two fields are sent.
        Map<String, Object> params = Maps.newHashMap();
        params.put("template_id_short", addTemplate.getTemplateIdShort());
        params.put("keyword_name_list", addTemplate.getKeywordNameList());
        HttpEntity<Map<String, Object>> request = new HttpEntity<>(params, headers);

        String url = MessageFormat.format(this.wxTemplateAdd, accessToken);
        ResponseEntity<PrivateTemplate> response = restTemplate.postForEntity(url, request, PrivateTemplate.class);
        PrivateTemplate result = response.getBody();

        WeixinException.isSuccess(result);

        // Only the template id from the reply is returned; the rest of the PrivateTemplate is
        // dropped.
        return result.getTemplateId();
    }

    /**
     * 获取模板列表
     */
    public List<PrivateTemplate> getAllPrivateTemplate(@NonNull String accessToken) throws WeixinException {
        log.info("get all private template");
        String url = MessageFormat.format(this.wxTemplateGetAll, accessToken);
        ResponseEntity<PrivateTemplateList> response = restTemplate.getForEntity(url, PrivateTemplateList.class);
        PrivateTemplateList result = response.getBody();

        WeixinException.isSuccess(result);

        // Unwraps the list held by the PrivateTemplateList reply.
        return result.getList();
    }

    /**
     * 删除模板
     */
    public void deletePrivateTemplate(@NonNull String accessToken,
                                      @NonNull String templateId) throws WeixinException {
        log.info("delete private template with templateId={}", templateId);

        Preconditions.checkArgument(StringUtils.isNoneBlank(templateId),
                "模板ID为空");

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        Map<String, Object> params = Maps.newHashMap();
        // The template id travels in a one-entry JSON body; the URL carries only the access token.
        params.put("template_id", templateId);
        HttpEntity<Map<String, Object>> request = new HttpEntity<>(params, headers);

        String url = MessageFormat.format(this.wxTemplateDelete, accessToken);
        ResponseEntity<ErrorCode> response = restTemplate.postForEntity(url, request, ErrorCode.class);

        WeixinException.isSuccess(response.getBody());
    }

    /**
     * 发送模板消息
     */
    public MsgId sendTemplateMsg(@NonNull String accessToken,
                                 @NonNull TemplateMsg params) throws WeixinException {
        log.info("send template msg with params={}", params);

        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getToUserName()),
                "接受者的openid为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getTemplateId()),
                "消息模板ID为空");
        // Null is checked before emptiness, so the next check cannot throw NullPointerException.
        // An empty data map is rejected just like a missing one.
        Preconditions.checkArgument(params.getData() != null,
                "模板参数为空");
        Preconditions.checkArgument(!params.getData().isEmpty(),
                "模板参数为空");
        // The mini program block is optional: null passes, but once it is present its appId must
        // not be blank.
        Preconditions.checkArgument(null == params.getMiniProgram() || StringUtils.isNoneBlank(params.getMiniProgram().getAppId()),
                "小程序appid为空");

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        // JsonUtil serializes the message and the body is sent as raw UTF-8 bytes. RestTemplate
        // writes those bytes unchanged, so JsonUtil alone decides the field names. A common
        // Chinese character takes three bytes.
        byte[] data = JsonUtil.obj2Str(params).getBytes(StandardCharsets.UTF_8);
        HttpEntity<?> request = new HttpEntity<>(data, headers);

        String url = MessageFormat.format(this.wxMessageTemplateSend, accessToken);
        ResponseEntity<MsgId> response = restTemplate.postForEntity(url, request, MsgId.class);
        MsgId msgId = response.getBody();

        // The reply is checked and then returned whole, so the caller can read the message id.
        WeixinException.isSuccess(msgId);

        return msgId;
    }

}
