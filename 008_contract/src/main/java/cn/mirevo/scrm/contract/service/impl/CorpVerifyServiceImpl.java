/*
 * Runs a company's real-name verification and auto-sign authorization for the current user's
 * bizId, backed by one ContractCorpVerifyInfo row per bizId. register creates that row on the
 * first call, after two remote posts in a fixed order: account registration yields customer_id,
 * which the verification-URL post then needs, returning transaction_no and url. detail and
 * getAutoSignAuthorizeUrl read the same row, and the latter requires verification to have passed.
 * The two message handlers resolve partnerId to a partner, then to the bizId's row, check that its
 * identifiers match the message, and write the new statuses with -1 as the updater. Remote calls
 * go through bjyPost with headers from getBjyHeader, and any response code other than 0 is raised
 * as a BusinessException.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.AutoSignAuthorizeMsg;
import cn.mirevo.scrm.contract.dto.VerifyMsg;
import cn.mirevo.scrm.contract.dto.req.SealFreeSignUrlReq;
import cn.mirevo.scrm.contract.dto.resp.AutoSignAuthorizeRespDto;
import cn.mirevo.scrm.contract.dto.resp.CorpVerifyRespDto;
import cn.mirevo.scrm.contract.enums.AuthenticationTypeEnum;
import cn.mirevo.scrm.contract.enums.AutoSignAuthorizeStatusEnum;
import cn.mirevo.scrm.contract.enums.CertStatusEnum;
import cn.mirevo.scrm.contract.enums.CorpVerifyStatusEnum;
import cn.mirevo.scrm.contract.service.CompanySignatureService;
import cn.mirevo.scrm.contract.service.CorpVerifyService;
import cn.mirevo.scrm.contract.utils.FadadaClient;

import com.alibaba.fastjson.JSONObject;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.bjy.sdk.service.BjyPartnerService;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.contract.entity.ContractCompany;
import com.kuaike.scrm.dal.contract.entity.ContractCorpVerifyInfo;
import com.kuaike.scrm.dal.contract.mapper.ContractCompanyMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractCorpVerifyInfoMapper;
import com.kuaike.scrm.dal.sms.entity.PartnerInfo;
import com.kuaike.scrm.dal.sms.mapper.PartnerInfoMapper;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 企业实名认证
 * </p>
 *
 */
@Service
public class CorpVerifyServiceImpl implements CorpVerifyService {

    private static final Logger log = LoggerFactory.getLogger(CorpVerifyServiceImpl.class);

    @Resource
    private BjyPartnerService bjyPartnerService;
    @Resource
    private CompanySignatureService companySignatureService;
    @Resource
    private ContractCorpVerifyInfoMapper corpVerifyInfoMapper;
    @Resource
    private PartnerInfoMapper partnerInfoMapper;
    @Resource
    private ContractCompanyMapper contractCompanyMapper;
    @Resource
    private FadadaClient fadadaClient;

    /**
     * Endpoint URLs and the business id come from configuration. Each URL is posted to through
     * bjyPost with sorted query parameters and partner headers.
     */
    @Value("${app.contract.registerUrl}")
    private String registerUrl;
    @Value("${app.contract.verifyUrl}")
    private String verifyUrl;
    @Value("${app.contract.autoSignAuthorizeUrl}")
    private String autoSignAuthorizeUrl;
    @Value("${app.contract.corpCertInfoUrl}")
    private String corpCertInfoUrl;
    @Value("${app.contract.fdd.sealFreeSignBusinessId}")
    private String sealFreeSignBusinessId;

    /**
     * Prepended to the corp id to form the open id sent at registration. For example, corpId "abc"
     * gives "SCRM_abc".
     */
    private static final String PREFIX = "SCRM_";

    /**
     * Returns the stored row if one exists for the bizId, making no remote call, so repeated calls
     * give the same customer id, transaction number and URL.
     */
    @Override
    public CorpVerifyRespDto register() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("corp register, operatorId:{}", userInfo.getId());
        // 先查询企业实名认证信息
        ContractCorpVerifyInfo corpVerifyInfo = corpVerifyInfoMapper.selectByBizId(userInfo.getBizId());
        if (Objects.isNull(corpVerifyInfo)) {
            // 获取合作商信息
            PartnerInfo partnerInfo = bjyPartnerService.validPartner(userInfo.getBizId());
            // 生成header参数
            Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
            corpVerifyInfo = new ContractCorpVerifyInfo();
            corpVerifyInfo.setBizId(userInfo.getBizId());
            corpVerifyInfo.setCorpId(userInfo.getCorpId());
            // All three statuses start at 0 until callbacks update them.
            corpVerifyInfo.setVerifyStatus(NumberUtils.INTEGER_ZERO);
            corpVerifyInfo.setAutoSignAuthorizeStatus(NumberUtils.INTEGER_ZERO);
            corpVerifyInfo.setCertStatus(NumberUtils.INTEGER_ZERO);
            corpVerifyInfo.setFddOpenId(PREFIX + userInfo.getCorpId());
            // 调用注册法大大账号接口
            this.registerFddAccount(partnerInfo, headerParams, corpVerifyInfo);
            // 获取实名认证地址
            this.getFddVerifyUrl(partnerInfo, headerParams, corpVerifyInfo);
            corpVerifyInfo.setCreateBy(userInfo.getId());
            corpVerifyInfo.setUpdateBy(userInfo.getId());
            Date curDate = new Date();
            corpVerifyInfo.setCreateTime(curDate);
            corpVerifyInfo.setUpdateTime(curDate);
            // Insert happens only after both remote calls succeeded, so a stored row always
            // carries the returned customer id, transaction number and URL.
            corpVerifyInfoMapper.insertSelective(corpVerifyInfo);
        }
        CorpVerifyRespDto corpVerifyRespDto = new CorpVerifyRespDto();
        // Same-named properties are copied first. Each description is then set only when its enum
        // lookup finds the stored code, so an unknown code leaves that description null.
        BeanUtils.copyProperties(corpVerifyInfo, corpVerifyRespDto);
        CorpVerifyStatusEnum corpVerifyStatusEnum = CorpVerifyStatusEnum.get(corpVerifyInfo.getVerifyStatus());
        if (Objects.nonNull(corpVerifyStatusEnum)) {
            corpVerifyRespDto.setVerifyStatusDesc(corpVerifyStatusEnum.getDesc());
        }
        CertStatusEnum certStatusEnum = CertStatusEnum.get(corpVerifyInfo.getCertStatus());
        if (Objects.nonNull(certStatusEnum)) {
            corpVerifyRespDto.setCertStatusDesc(certStatusEnum.getDesc());
        }
        AutoSignAuthorizeStatusEnum autoSignAuthorizeStatusEnum = AutoSignAuthorizeStatusEnum.get(corpVerifyInfo.getAutoSignAuthorizeStatus());
        if (Objects.nonNull(autoSignAuthorizeStatusEnum)) {
            corpVerifyRespDto.setAutoSignAuthorizeStatusDesc(autoSignAuthorizeStatusEnum.getDesc());
        }
        return corpVerifyRespDto;
    }

    /**
     * Read-only: returns an empty DTO rather than failing when the bizId has no row yet.
     */
    @Override
    public CorpVerifyRespDto detail() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("corp verify detail, operatorId:{}", userInfo.getId());
        // 先查询企业实名认证信息
        ContractCorpVerifyInfo corpVerifyInfo = corpVerifyInfoMapper.selectByBizId(userInfo.getBizId());
        CorpVerifyRespDto corpVerifyRespDto = new CorpVerifyRespDto();
        if (Objects.nonNull(corpVerifyInfo)) {
            BeanUtils.copyProperties(corpVerifyInfo, corpVerifyRespDto);
            CorpVerifyStatusEnum corpVerifyStatusEnum = CorpVerifyStatusEnum.get(corpVerifyInfo.getVerifyStatus());
            if (Objects.nonNull(corpVerifyStatusEnum)) {
                corpVerifyRespDto.setVerifyStatusDesc(corpVerifyStatusEnum.getDesc());
            }
            CertStatusEnum certStatusEnum = CertStatusEnum.get(corpVerifyInfo.getCertStatus());
            if (Objects.nonNull(certStatusEnum)) {
                corpVerifyRespDto.setCertStatusDesc(certStatusEnum.getDesc());
            }
            AutoSignAuthorizeStatusEnum autoSignAuthorizeStatusEnum = AutoSignAuthorizeStatusEnum.get(corpVerifyInfo.getAutoSignAuthorizeStatus());
            if (Objects.nonNull(autoSignAuthorizeStatusEnum)) {
                corpVerifyRespDto.setAutoSignAuthorizeStatusDesc(autoSignAuthorizeStatusEnum.getDesc());
            }
        }
        return corpVerifyRespDto;
    }

    @Override
    public AutoSignAuthorizeRespDto getAutoSignAuthorizeUrl() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("getAutoSignAuthorizeUrl, operatorId:{}", userInfo.getId());
        // 先查询企业实名认证信息
        ContractCorpVerifyInfo corpVerifyInfo = corpVerifyInfoMapper.selectByBizId(userInfo.getBizId());
        // Both a missing row and any verify status other than APPROVE_PASSED end with the same
        // "not yet verified" error.
        if (Objects.isNull(corpVerifyInfo) || CorpVerifyStatusEnum.APPROVE_PASSED.getValue() != corpVerifyInfo.getVerifyStatus()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前企业还未进行实名认证");
        }
        AutoSignAuthorizeRespDto autoSignAuthorizeRespDto = new AutoSignAuthorizeRespDto();
        autoSignAuthorizeRespDto.setAutoSignAuthorizeStatus(corpVerifyInfo.getAutoSignAuthorizeStatus());
        AutoSignAuthorizeStatusEnum autoSignAuthorizeStatusEnum = AutoSignAuthorizeStatusEnum.get(corpVerifyInfo.getAutoSignAuthorizeStatus());
        autoSignAuthorizeRespDto.setAutoSignAuthorizeStatusDesc(autoSignAuthorizeStatusEnum.getDesc());
        // Already authorized: the status alone is returned with no authorizeUrl and no remote
        // call.
        if (AutoSignAuthorizeStatusEnum.AUTHORIZED.getValue() == corpVerifyInfo.getAutoSignAuthorizeStatus()) {
            return autoSignAuthorizeRespDto;
        }
        // 获取合作商信息
        PartnerInfo partnerInfo = bjyPartnerService.validPartner(userInfo.getBizId());
        // 生成header参数
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        // The TreeMap keeps parameters in key order: customer_id, partner_id, timestamp.
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("customer_id", corpVerifyInfo.getCustomerId());
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(autoSignAuthorizeUrl, queryParams, headerParams);
            log.info("getAutoSignAuthorizeUrl result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用获取自动签授权地址接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取自动签授权地址,请稍后重试");
        }
        // A transport failure and a non-zero code both surface as the same retry-later error to
        // the caller.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取自动签授权地址,请稍后重试");
        }
        autoSignAuthorizeRespDto.setAuthorizeUrl(jsonObject.getJSONObject("data").getString("url"));
        return autoSignAuthorizeRespDto;
    }

    /**
     * The link where the current company (by its open corp id) lets its seals sign without
     * verification in the configured business scene.
     */
    @Override
    public String getSealFreeSignUrl() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("getSealFreeSignUrl, operatorId:{}", userInfo.getId());
        // When the corp has no company row, openCorpId is null and the outcome is left to
        // validateParams.
        ContractCompany company = contractCompanyMapper.selcetByCorpId(userInfo.getCorpId());
        SealFreeSignUrlReq reqDto = new SealFreeSignUrlReq();
        reqDto.setOpenCorpId(Objects.isNull(company) ? null : company.getOpenCorpId());
        reqDto.setBusinessId(sealFreeSignBusinessId);
        reqDto.validateParams();
        return fadadaClient.getSealFreeSignUrl(reqDto);
    }

    /**
     * Takes the raw JSON message text, parses it into AutoSignAuthorizeMsg and updates only the
     * authorization status of the matching row.
     */
    @Override
    public void handleContractAutoSignMsg(String data) {
        log.info("handleContractAutoSignMsg,data:{}", data);
        AutoSignAuthorizeMsg autoSignAuthorizeMsg = JSONObject.parseObject(data, AutoSignAuthorizeMsg.class);
        // If parsing yields no object, the message is logged and dropped without an exception.
        if (Objects.isNull(autoSignAuthorizeMsg)) {
            log.warn("将data转换成AutoSignAuthorizeMsg对象失败");
            return;
        }
        // Validation runs before any database lookup, so malformed fields are rejected before
        // partner resolution.
        autoSignAuthorizeMsg.validateParams();
        // 查询合作商信息
        PartnerInfo partnerInfo = partnerInfoMapper.selectByPartnerId(autoSignAuthorizeMsg.getPartnerId());
        if (Objects.isNull(partnerInfo)) {
            log.warn("根据partnerId:{}未查询到PartnerInfo", autoSignAuthorizeMsg.getPartnerId());
            return;
        }
        // 查询实名认证表是否有对应数据
        ContractCorpVerifyInfo corpVerifyInfo = corpVerifyInfoMapper.selectByBizId(partnerInfo.getBizId());
        if (Objects.isNull(corpVerifyInfo)) {
            log.warn("根据bizId:{}未查询到ContractCorpVerifyInfo", partnerInfo.getBizId());
            return;
        }
        // The message must carry the customer id stored at registration. Otherwise it is ignored,
        // so a message for another account cannot change this row.
        if (!Objects.equals(corpVerifyInfo.getCustomerId(), autoSignAuthorizeMsg.getCustomerId())) {
            log.warn("本地customerId:{}与消息体中的customerId:{}不一致", corpVerifyInfo.getCustomerId(), autoSignAuthorizeMsg.getCustomerId());
            return;
        }
        // The status is written as sent, with -1 as updateBy to mark a message-driven change
        // rather than a user id.
        corpVerifyInfoMapper.updateAuthorizeStatusById(autoSignAuthorizeMsg.getStatus(), NumberUtils.LONG_MINUS_ONE, corpVerifyInfo.getId());
    }

    /**
     * Applies a verification result to the row, and on the first successful certificate also
     * fetches company details and creates the company signature.
     */
    @Override
    public void handleCorpVerifyMsg(VerifyMsg verifyMsg) {
        log.info("handleCorpVerifyMsg,verifyMsg:{}", verifyMsg);
        // 先查询合作商信息
        PartnerInfo partnerInfo = partnerInfoMapper.selectByPartnerId(verifyMsg.getPartnerId());
        if (Objects.isNull(partnerInfo)) {
            log.warn("根据partnerId:{}未查询到PartnerInfo", verifyMsg.getPartnerId());
            return;
        }
        // 查询实名认证表是否有对应数据
        ContractCorpVerifyInfo corpVerifyInfo = corpVerifyInfoMapper.selectByBizId(partnerInfo.getBizId());
        if (Objects.isNull(corpVerifyInfo)) {
            log.warn("根据bizId:{}未查询到ContractCorpVerifyInfo", partnerInfo.getBizId());
            return;
        }
        if (!Objects.equals(corpVerifyInfo.getCustomerId(), verifyMsg.getCustomerId())) {
            log.warn("本地customerId:{}与消息体中的customerId:{}不一致", corpVerifyInfo.getCustomerId(), verifyMsg.getCustomerId());
            return;
        }
        // The transaction number must also match the one stored by getFddVerifyUrl, tying the
        // message to this row's verification flow.
        if (!Objects.equals(corpVerifyInfo.getTransactionNo(), verifyMsg.getTransactionNo())) {
            log.warn("本地transactionNo:{}与消息体中的transactionNo:{}不一致", corpVerifyInfo.getTransactionNo(), verifyMsg.getTransactionNo());
            return;
        }
        // These changes stay in memory and are persisted together at the end, whether or not the
        // signature step below succeeds.
        corpVerifyInfo.setVerifyStatus(verifyMsg.getStatus());
        corpVerifyInfo.setCertStatus(verifyMsg.getCertStatus());
        corpVerifyInfo.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
        corpVerifyInfo.setUpdateTime(new Date());
        // verifyInfo is filled by getCorpVerifyInfo, so once it is non-blank, later success
        // messages skip fetching and signature creation.
        if (CertStatusEnum.APPLY_SUCCESS.getValue() == verifyMsg.getCertStatus() && StringUtils.isBlank(corpVerifyInfo.getVerifyInfo())) {
            // 获取企业实名信息和创建电子签章
            Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
            // Up to three attempts, sleeping 0, 1 and 2 seconds before each, so up to 3 seconds of
            // waiting in total. A success breaks out; after three failures the loop ends and the
            // status update still proceeds. If getCorpVerifyInfo succeeded but signature creation
            // failed, verifyInfo is already set, so the skip condition above stops later messages
            // from retrying.
            for (int i = 0; i < 3; i++) {
                try {
                    TimeUnit.SECONDS.sleep(i);
                    String companyName = getCorpVerifyInfo(partnerInfo, headerParams, corpVerifyInfo);
                    companySignatureService.createCustomSignature(companyName, corpVerifyInfo.getCustomerId(), partnerInfo, headerParams);
                    break;
                } catch (Exception ex) {
                    log.info("执行次数:{}, 异常信息：", i,ex);
                    // The interrupt flag is restored. The next sleep then throws at once, so
                    // remaining attempts end immediately.
                    if (ex instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        // The full row is written by primary key, including verifyInfo if it was fetched.
        corpVerifyInfoMapper.updateByPrimaryKey(corpVerifyInfo);
    }

    /**
     * Registers the company account with a corp account type and the prefixed open id, then stores
     * data.customer_id on the passed row. It does not persist anything itself.
     */
    private void registerFddAccount(PartnerInfo partnerInfo, Map<String, String> headerParams, ContractCorpVerifyInfo corpVerifyInfo) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("open_id", corpVerifyInfo.getFddOpenId());
        queryParams.put("account_type", String.valueOf(AuthenticationTypeEnum.CORP.getValue()));
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(registerUrl, queryParams, headerParams);
            log.info("registerFddAccount result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用注册法大大帐号接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "注册帐号失败,请稍后重试");
        }
        // The outer code must be 0. The payload is then read from the data object.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取实名认证地址失败,请稍后重试");
        }
        jsonObject = jsonObject.getJSONObject("data");
        corpVerifyInfo.setCustomerId(jsonObject.getString("customer_id"));
    }

    /**
     * Needs customerId already set on the row, which register guarantees by calling
     * registerFddAccount first. It stores data.transaction_no and data.url.
     */
    private void getFddVerifyUrl(PartnerInfo partnerInfo, Map<String, String> headerParams, ContractCorpVerifyInfo corpVerifyInfo) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("customer_id", corpVerifyInfo.getCustomerId());
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(verifyUrl, queryParams, headerParams);
            log.info("registerFddAccount result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用注册法大大帐号接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取实名认证地址失败,请稍后重试");
        }
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取实名认证地址失败,请稍后重试");
        }
        jsonObject = jsonObject.getJSONObject("data");
        corpVerifyInfo.setTransactionNo(jsonObject.getString("transaction_no"));
        corpVerifyInfo.setVerifyUrl(jsonObject.getString("url"));
    }

    /**
     * Looks up certified company details by transaction number. The whole data object is saved as
     * JSON text in verifyInfo, and data.company.companyName is returned for signature creation.
     */
    private String getCorpVerifyInfo(PartnerInfo partnerInfo, Map<String, String> headerParams, ContractCorpVerifyInfo corpVerifyInfo) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("transaction_no", corpVerifyInfo.getTransactionNo());
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(corpCertInfoUrl, queryParams, headerParams);
            log.info("getCorpVerifyInfo result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用获取企业实名认证信息接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用获取企业实名认证信息接口失败,请稍后重试");
        }
        // Failures here throw BusinessException, which the retry loop in handleCorpVerifyMsg
        // catches and logs.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取企业实名认证信息,请稍后重试");
        }
        jsonObject = jsonObject.getJSONObject("data");
        // verifyInfo is set before companyName is read, so a response without a company object
        // still leaves verifyInfo filled.
        corpVerifyInfo.setVerifyInfo(jsonObject.toJSONString());
        return jsonObject.getJSONObject("company").getString("companyName");
    }

}
