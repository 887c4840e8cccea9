/*
 * Keeps one company seal image per business and serves a viewable URL for it.
 * createCustomSignature asks the partner service, through bjyPost, to generate a seal from the
 * company name. It stores the returned image path with the business and corp ids, and does nothing
 * when the business already has a row. detail loads the current user's row and, on each call,
 * exchanges the stored path for a full URL through a second remote call. Both remote helpers turn
 * transport errors and nonzero response codes into BusinessException.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.resp.CompanySignatureRespDto;
import cn.mirevo.scrm.contract.service.CompanySignatureService;
import cn.mirevo.scrm.contract.utils.FadadaClient;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.bjy.sdk.service.BjyPartnerService;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.contract.entity.ContractCompanySignature;
import com.kuaike.scrm.dal.contract.mapper.ContractCompanySignatureMapper;
import com.kuaike.scrm.dal.sms.entity.PartnerInfo;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CompanySignatureServiceImpl implements CompanySignatureService {

    private static final Logger log = LoggerFactory.getLogger(CompanySignatureServiceImpl.class);

    @Resource
    private BjyPartnerService bjyPartnerService;

    @Resource
    private ContractCompanySignatureMapper companySignatureMapper;
    
    @Resource
    private FadadaClient fadadaclient;

    /**
     * Endpoint for seal generation; the next field is the endpoint that turns a stored path into a
     * full URL. Both come from application properties.
     */
    @Value("${app.contract.createSignatureUrl}")
    private String createSignatureUrl;

    @Value("${app.contract.ossFullUrl}")
    private String ossFullUrl;

    @Override
    public void createCustomSignature(String companyName, String customerId, PartnerInfo partnerInfo, Map<String, String> headerParams) {
        log.info("createCustomSignature,companyName:{}, bizId:{}", companyName, partnerInfo.getBizId());
        // The early exit keeps the call idempotent per bizId. The check takes no lock, so two
        // concurrent calls can both pass it and both reach insertOrIgnore.
        ContractCompanySignature companySignature = companySignatureMapper.selectByBizId(partnerInfo.getBizId());
        if (Objects.nonNull(companySignature)) {
            log.info("商户id:{}已生成企业印章", partnerInfo.getBizId());
            return;
        }

        // Throws BusinessException on any failure, before a row is built, so no row is written
        // without a remote seal.
        String signatureImgUrl = createCustomSignatureAndGetImgUrl(companyName, customerId, partnerInfo, headerParams);


        companySignature = new ContractCompanySignature();
        companySignature.setBizId(partnerInfo.getBizId());
        companySignature.setCorpId(partnerInfo.getCorpId());
        companySignature.setSignatureImgUrl(signatureImgUrl);
        // No logged-in user is read on this path, so creator and updater are recorded as -1.
        companySignature.setCreateBy(NumberUtils.LONG_MINUS_ONE);
        companySignature.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
        Date curDate = new Date();
        companySignature.setCreateTime(curDate);
        companySignature.setUpdateTime(curDate);
        companySignatureMapper.insertOrIgnore(companySignature);
    }

    /**
     * 详情
     */
    @Override
    public CompanySignatureRespDto detail(){
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("company signature detail, operatorId:{}", userInfo.getId());
        ContractCompanySignature companySignature = companySignatureMapper.selectByBizId(userInfo.getBizId());
        CompanySignatureRespDto companySignatureRespDto = new CompanySignatureRespDto();
        // Without a stored seal, the response is returned with no image URL set, and no remote
        // call is made.
        if (Objects.nonNull(companySignature)) {
            String fullUrl = getFullUrl(companySignature.getSignatureImgUrl());
            companySignatureRespDto.setSignatureImgUrl(fullUrl);
        }
        return companySignatureRespDto;
    }



    private String createCustomSignatureAndGetImgUrl(String companyName, String customerId, PartnerInfo partnerInfo, Map<String, String> headerParams) {
        // TreeMap keeps the keys in sorted order: content, customer_id, partner_id, timestamp.
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("customer_id", customerId);
        queryParams.put("content", companyName);
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        // The timestamp is epoch milliseconds, taken when the request is built.
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(createSignatureUrl, queryParams, headerParams);
            log.info("createCustomSignature result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用生成企业印章接口失败:",ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用生成企业印章接口失败");
        }

        // fastjson's getIntValue yields 0 when code is absent, so a response without a code passes
        // this check.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用生成企业印章接口失败");
        }
        // The returned value is the image path, stored as-is; detail converts it to a full URL
        // when it is read.
        return jsonObject.getJSONObject("data").getString("signature_img_url");
    }

    private String getFullUrl(String path) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("path", path);
        JSONObject jsonObject;
        try {
            // Sends an empty header map, unlike seal creation, which forwards the caller's
            // headers.
            jsonObject = bjyPartnerService.bjyPost(ossFullUrl, queryParams, Maps.newHashMap());
            log.info("getFullUrl result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("获取文件完整路径失败:",ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取文件完整路径失败");
        }

        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取文件完整路径失败");
        }
        return jsonObject.getJSONObject("data").getString("full_url");
    }

}
