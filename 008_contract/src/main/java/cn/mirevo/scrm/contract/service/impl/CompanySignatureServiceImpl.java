/*
 * Creates a merchant's company seal image through a remote partner API and stores its path, then
 * returns the seal as a full URL on request. createCustomSignature skips the remote call when the
 * merchant already has a stored seal. detail reads the stored path for the logged-in merchant and
 * calls a second endpoint to expand it into a full URL. Both remote calls go through
 * bjyPartnerService.bjyPost and handle failure the same way: transport errors and non-zero
 * response codes become BusinessException.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.resp.CompanySignatureRespDto;
import cn.mirevo.scrm.contract.service.CompanySignatureService;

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

/**
 * <p>
 * 企业印章签名
 * </p>
 *
 */
@Service
public class CompanySignatureServiceImpl implements CompanySignatureService {
    private static final Logger log = LoggerFactory.getLogger(CompanySignatureServiceImpl.class);

    @Resource
    private BjyPartnerService bjyPartnerService;
    @Resource
    private ContractCompanySignatureMapper companySignatureMapper;
    @Value("${app.contract.createSignatureUrl}")
    private String createSignatureUrl;
    @Value("${app.contract.ossFullUrl}")
    private String ossFullUrl;

    /**
     * Does not read the login context: the merchant and corp come from partnerInfo and both audit
     * ids are set to -1. When a seal already exists, the method returns early and makes no remote
     * call.
     */
    @Override
    public void createCustomSignature(String companyName, String customerId,
                                      PartnerInfo partnerInfo, Map<String, String> headerParams) {
        log.info("createCustomSignature,companyName:{}, bizId:{}", companyName, partnerInfo.getBizId());
        ContractCompanySignature companySignature = companySignatureMapper.selectByBizId(partnerInfo.getBizId());
        if (Objects.nonNull(companySignature)) {
            log.info("商户id:{}已生成企业印章", partnerInfo.getBizId());
            return;
        }
        // The remote call happens before any write, so a failure throws and no row is stored.
        String signatureImgUrl = createCustomSignatureAndGetImgUrl(companyName, customerId, partnerInfo, headerParams);
        companySignature = new ContractCompanySignature();
        companySignature.setBizId(partnerInfo.getBizId());
        companySignature.setCorpId(partnerInfo.getCorpId());
        companySignature.setSignatureImgUrl(signatureImgUrl);
        companySignature.setCreateBy(NumberUtils.LONG_MINUS_ONE);
        companySignature.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
        Date curDate = new Date();
        companySignature.setCreateTime(curDate);
        companySignature.setUpdateTime(curDate);
        companySignatureMapper.insertOrIgnore(companySignature);
    }

    @Override
    public CompanySignatureRespDto detail() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("company signature detail, operatorId:{}", userInfo.getId());

        ContractCompanySignature companySignature = companySignatureMapper.selectByBizId(userInfo.getBizId());
        CompanySignatureRespDto companySignatureRespDto = new CompanySignatureRespDto();
        if (Objects.nonNull(companySignature)) {
            // Each detail call makes a fresh remote request to expand the stored path, and a
            // failure there throws instead of returning an empty DTO.
            String fullUrl = getFullUrl(companySignature.getSignatureImgUrl());
            companySignatureRespDto.setSignatureImgUrl(fullUrl);
        }
        return companySignatureRespDto;
    }

    private String createCustomSignatureAndGetImgUrl(String companyName, String customerId, PartnerInfo partnerInfo,
                                                     Map<String, String> headerParams) {

        // TreeMap hands the parameters to bjyPost sorted by key; the timestamp is the current
        // epoch milliseconds.
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("customer_id", customerId);
        queryParams.put("content", companyName);
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));

        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(createSignatureUrl, queryParams, headerParams);
            log.info("createCustomSignature result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用生成企业印章接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用生成企业印章接口失败");
        }
        // fastjson getIntValue yields 0 when code is absent, so a response with no code passes
        // this check.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用生成企业印章接口失败");
        }
        // The returned signature_img_url is the path that gets stored, and detail later expands it
        // into a full URL.
        return jsonObject.getJSONObject("data").getString("signature_img_url");
    }

    private String getFullUrl(String path) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("path", path);
        JSONObject jsonObject;
        try {
            // Sends only the path with an empty header map, while seal creation forwards the
            // headers its caller supplies.
            jsonObject = bjyPartnerService.bjyPost(ossFullUrl, queryParams, Maps.newHashMap());
            log.info("getFullUrl result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("获取文件完整路径失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取文件完整路径失败");
        }
        // Uses the same success rule as seal creation: code must be 0, and an absent code reads as
        // 0.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取文件完整路径失败");
        }
        return jsonObject.getJSONObject("data").getString("full_url");
    }
}
