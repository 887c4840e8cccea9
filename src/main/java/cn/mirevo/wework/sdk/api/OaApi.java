/*
 * Calls two WeChat Work approval endpoints: one submits an approval application and one reads a
 * template's detail. Each POSTs the request object to a configured URL whose {0} slot takes the
 * access token. The package-private check is the reply gate for the whole package, and
 * ExternalContactApi and TokenApi also pass their replies through it.
 */
package cn.mirevo.wework.sdk.api;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.wework.sdk.api.req.ApplyEventReq;
import cn.mirevo.wework.sdk.api.req.OaTemplateDetailReq;
import cn.mirevo.wework.sdk.entity.oa.ApplyEventResp;
import cn.mirevo.wework.sdk.entity.oa.TemplateDetailResp;
import cn.mirevo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * WeChat Work OA (approval) API
 */
@Slf4j
@Component
public class OaApi {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 提交审批申请, {0} access_token
     */
    @Value("${wework.oa.applyevent}")
    private String applyEventUrl;

    /**
     * 获取审批模板详情, {0} access_token
     */
    @Value("${wework.oa.gettemplatedetail}")
    private String templateDetailUrl;

    public ApplyEventResp applyEvent(@NonNull String accessToken, ApplyEventReq req) throws WeworkException {
        // The request has no @NonNull guard, unlike the token, so a null req fails here with a
        // NullPointerException before any HTTP call.
        log.info("oa applyevent, template: {}", req.getTemplateId());
        String url = MessageFormat.format(applyEventUrl, accessToken);
        // The parsed response is returned only after check passes. A WeworkException propagates to
        // the caller unchanged.
        return check(restTemplate.postForObject(url, req, ApplyEventResp.class));
    }

    public TemplateDetailResp templateDetail(@NonNull String accessToken, OaTemplateDetailReq req) throws WeworkException {
        log.info("oa gettemplatedetail, template: {}", req.getTemplateId());
        String url = MessageFormat.format(templateDetailUrl, accessToken);
        return check(restTemplate.postForObject(url, req, TemplateDetailResp.class));
    }

    /**
     * The method is generic, so each caller gets back its own response subtype. A null body from
     * RestTemplate raises code -1. A null errcode counts as success, so a reply without that value
     * passes, while errcode 0 passes and any other code is thrown with errmsg.
     */
    static <T extends ErrorCode> T check(T resp) throws WeworkException {
        if (resp == null) {
            throw new WeworkException(-1, "empty response");
        }
        if (resp.getErrCode() != null && resp.getErrCode() != 0) {
            throw new WeworkException(resp.getErrCode(), resp.getErrMsg());
        }
        return resp;
    }
}
