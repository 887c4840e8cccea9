/*
 * Wraps the e-sign open API client for two calls: a company's sign template list and a seal
 * free-sign link. Each public call first fetches an access token through the same client and then
 * makes its request. call turns an ApiException into a BusinessException, and check does the same
 * for an unsuccessful response. Callers therefore see either data or a BusinessException.
 */
package cn.mirevo.scrm.contract.utils;

import cn.mirevo.scrm.contract.dto.req.SealFreeSignUrlReq;

import com.fasc.open.api.bean.base.BaseRes;
import com.fasc.open.api.bean.common.OpenId;
import com.fasc.open.api.exception.ApiException;
import com.fasc.open.api.v5_1.client.OpenApiClient;
import com.fasc.open.api.v5_1.client.SealClient;
import com.fasc.open.api.v5_1.client.ServiceClient;
import com.fasc.open.api.v5_1.client.TemplateClient;
import com.fasc.open.api.v5_1.req.seal.GetSealFreeSignUrlReq;
import com.fasc.open.api.v5_1.req.template.GetSignTemplateListReq;
import com.fasc.open.api.v5_1.res.template.SignTemplateListInfo;
import com.fasc.open.api.v5_1.res.template.SignTemplateListRes;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Calls of the e-sign open API v5.1 made for the app configured under app.contract.fdd.
 */
@Component
public class FadadaClient {

    private static final Logger log = LoggerFactory.getLogger(FadadaClient.class);

    /**
     * Built once from the three app.contract.fdd properties and shared by every per-call
     * sub-client.
     */
    private final OpenApiClient openApiClient;

    public FadadaClient(@Value("${app.contract.fdd.appId}") String appId,
                        @Value("${app.contract.fdd.appSecret}") String appSecret,
                        @Value("${app.contract.fdd.serverUrl}") String serverUrl) {
        this.openApiClient = new OpenApiClient(appId, appSecret, serverUrl);
    }

    /**
     * The sign templates of a company (by its open corp id).
     */
    public List<SignTemplateListInfo> getSignTemplateList(String openCorpId) {
        GetSignTemplateListReq req = new GetSignTemplateListReq();
        // A fresh token is requested on every call; nothing here caches it.
        req.setAccessToken(getAccessToken());
        req.setOwnerId(OpenId.getInstanceCorp(openCorpId));
        SignTemplateListRes data = check(call(() -> new TemplateClient(openApiClient).getSignTemplateList(req)), "获取法大大模板列表失败");
        // No data or no template list gives an empty list, never null.
        return data == null || data.getSignTemplates() == null ? Collections.emptyList() : data.getSignTemplates();
    }

    /**
     * The link where a company sets its seals to sign without verification in a business scene.
     */
    public String getSealFreeSignUrl(SealFreeSignUrlReq reqDto) {
        GetSealFreeSignUrlReq req = new GetSealFreeSignUrlReq();
        req.setAccessToken(getAccessToken());
        // Only the open corp id, the seal ids and the business id are copied from the request.
        req.setOpenCorpId(reqDto.getOpenCorpId());
        req.setSealIds(reqDto.getSealIds());
        req.setBusinessId(reqDto.getBusinessId());
        return check(call(() -> new SealClient(openApiClient).getSealFreeSignUrl(req)), "获取印章免验证签链接失败").getFreeSignUrl();
    }

    private String getAccessToken() {
        return check(call(() -> new ServiceClient(openApiClient).getAccessToken()), "获取法大大访问凭证失败").getAccessToken();
    }

    /**
     * Lets the lambdas above throw the checked ApiException, which a Supplier could not.
     */
    private interface Call<T> {
        BaseRes<T> run() throws ApiException;
    }

    /**
     * Logs the exception with its stack; the caller gets only a generic BusinessException message.
     */
    private static <T> BaseRes<T> call(Call<T> call) {
        try {
            return call.run();
        } catch (ApiException e) {
            log.error("法大大接口调用失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "法大大接口调用失败");
        }
    }

    /**
     * On failure, logs the API code and message, then throws with the caller's own message. On
     * success, hands back the data, which may be null.
     */
    private static <T> T check(BaseRes<T> res, String message) {
        if (!res.isSuccess()) {
            log.warn("{}: code:{}, msg:{}", message, res.getCode(), res.getMsg());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, message);
        }
        return res.getData();
    }
}
