/*
 * Installs and updates the electronic-contract app for a business by normalizing the binding's
 * JSON configuration and passing it to a remote open endpoint. install and update both ignore
 * bindings whose isOpen is 0 and parse or build a ContractConfig. Both fill in a zero verify price
 * and the default callback host when missing, and write the normalized JSON back to the binding.
 * They differ in order: install calls the open endpoint before saving the binding, so a failed
 * open leaves the row unchanged, while update saves first and then calls open. Uninstall is left
 * to the interface's default behaviour.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.ContractConfig;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.bjy.sdk.service.BjyPartnerService;
import com.kuaike.scrm.common.service.AppInstallService;
import com.kuaike.scrm.dal.app.entity.AppBindings;
import com.kuaike.scrm.dal.app.mapper.AppBindingsMapper;
import com.kuaike.scrm.dal.sms.entity.PartnerInfo;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ContractAppInstallServiceImpl implements AppInstallService {

    private static final Logger log = LoggerFactory.getLogger(ContractAppInstallServiceImpl.class);

    /**
     * Code that identifies this app, returned by getAppCode.
     */
    @Value("${app.contract.appCode}")
    private String appCode;

    @Value("${app.contract.defaultPrice}")
    private Integer defaultUnitPrice;

    @Value("${app.contract.openUrl}")
    private String openUrl;

    /**
     * The protocol and manager-domain properties are joined with nothing between them to form the
     * default callback host.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}")
    private String defaultCallbackDomain;

    @Resource
    private BjyPartnerService bjyPartnerService;

    @Autowired
    private AppBindingsMapper bindingsMapper;

    public String getAppCode() {
        return appCode;
    }

    public void install(AppBindings binding) {
        log.info("install contract binding:{}", binding);
        Integer unitPrice = defaultUnitPrice;
        // Closed bindings are skipped entirely: no config change, no remote call, no save.
        if (0 == binding.getIsOpen().intValue()) {
            return;
        } else {
            ContractConfig contractConfig;
            // With no stored config, a default is built from the configured unit price and
            // callback domain; its verify price is left unset.
            if (StringUtils.isBlank(binding.getConfigJson())) {
                contractConfig = new ContractConfig();
                contractConfig.setUnitPrice(unitPrice);
                contractConfig.setCallbackHost(defaultCallbackDomain);
                binding.setConfigJson(JacksonUtil.obj2Str(contractConfig));
            } else {
                try {
                    log.info("addOrModBjySetting contract getConfigJson: {}", binding.getConfigJson());
                    // Existing config must carry a unit price. The IllegalArgumentException from
                    // Preconditions is not an IOException, so it escapes the catch below
                    // unchanged.
                    contractConfig = JacksonUtil.str2Obj(binding.getConfigJson(), ContractConfig.class);
                    unitPrice = contractConfig.getUnitPrice();
                    Preconditions.checkArgument(Objects.nonNull(unitPrice), "合同单价不能为空");

                    if (Objects.isNull(contractConfig.getVerifyPrice())) {
                        contractConfig.setVerifyPrice(NumberUtils.INTEGER_ZERO);
                    }

                    if (StringUtils.isBlank(contractConfig.getCallbackHost())) {
                        contractConfig.setCallbackHost(defaultCallbackDomain);
                    }
                    binding.setConfigJson(JacksonUtil.obj2Str(contractConfig));
                } catch (IOException e) {
                    log.error("configJson str2Obj error", e);
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "电子合同价格参数配置异常");
                }
            }

            log.info("install contract");
            Long bizId = binding.getBizId();
            // The partner for this business is fetched before the open call. Its partner id goes
            // into the params, and its biz and corp ids are used to build the request headers.
            PartnerInfo partnerInfo = bjyPartnerService.validPartner(bizId);
            if (StringUtils.isBlank(contractConfig.getCallbackHost())) {
                contractConfig.setCallbackHost("");
            }
            // 调用开通服务
            open(partnerInfo, contractConfig);
            // The selective update writes only the binding's non-null fields, including the
            // normalized configJson.
            bindingsMapper.updateByPrimaryKeySelective(binding);
        }
    }

    public void update(AppBindings bindings) {
        log.info("update contract bindings:{}", bindings);
        Long bizId = bindings.getBizId();
        ContractConfig contractConfig;
        try {
            // Bindings with no config or with isOpen 0 return before anything is saved or sent.
            if (StringUtils.isBlank(bindings.getConfigJson())) {
                return;
            }
            if (0 == bindings.getIsOpen().intValue()) {
                return;
            }
            contractConfig = JacksonUtil.str2Obj(bindings.getConfigJson(), ContractConfig.class);
            Preconditions.checkArgument(Objects.nonNull(contractConfig.getUnitPrice()), "合同单价不能为空");

            if (Objects.isNull(contractConfig.getVerifyPrice())) {
                contractConfig.setVerifyPrice(NumberUtils.INTEGER_ZERO);
            }

            if (StringUtils.isBlank(contractConfig.getCallbackHost())) {
                contractConfig.setCallbackHost(defaultCallbackDomain);
            }
            // Saved before the open call, so if open fails, the normalized config stays stored and
            // the caller gets a BusinessException.
            bindings.setConfigJson(JacksonUtil.obj2Str(contractConfig));
            bindingsMapper.updateByPrimaryKeySelective(bindings);
        } catch (IOException e) {
            log.error("configJson str2Obj error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "合同价格参数配置异常");
        }


        // Reached only when parsing and saving succeeded, since every early path returns and
        // IOException is rethrown.
        PartnerInfo partnerInfo = bjyPartnerService.validPartner(bizId);
        // 调用开通服务
        open(partnerInfo, contractConfig);
    }

    @Override
    public void uninstall(AppBindings binding) {
        AppInstallService.super.uninstall(binding);
    }

    /**
     * Any exception from the call becomes a BusinessException with a retry message. A response
     * with a nonzero code is treated as a failure.
     */
    private void open(PartnerInfo partnerInfo, ContractConfig contractConfig) {
        // Parameters are built first, so the same map is both sent and logged.
        Map<String, String> params = getOpenParams(partnerInfo.getPartnerId(), contractConfig);
        try {
            JSONObject jsonObject = bjyPartnerService.bjyPost(openUrl, params, bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId()));
            log.info("open contract params:{}, response:{}", params, jsonObject);
            // A null response is not treated as a failure; only a present response with a nonzero
            // code is.
            if (jsonObject != null && jsonObject.getIntValue("code") != 0) {
                throw new IllegalStateException("open contract response code: " + jsonObject.getIntValue("code"));
            }
        } catch (Exception e) {
            log.error("open contract error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "开通电子合同失败,请稍后重试");
        }
    }

    private Map<String, String> getOpenParams(String partnerId, ContractConfig contractConfig) {
        // Every value is converted to text, and TreeMap keeps the keys sorted: callback_host,
        // partner_id, timestamp, unit_price, verify_price. For example, a unit price of 300 is
        // sent as "300".
        Map<String, String> result = new TreeMap<>();
        result.put("unit_price", String.valueOf(contractConfig.getUnitPrice()));
        result.put("verify_price", String.valueOf(contractConfig.getVerifyPrice()));
        result.put("partner_id", partnerId);
        result.put("callback_host", contractConfig.getCallbackHost());
        result.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return result;
    }
}
