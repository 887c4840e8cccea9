/*
 * Runs contract operations for a merchant identified by bizId: it registers personal signing
 * accounts, checks corporate auto-sign authorization and whether the contract app is opened, reads
 * template keys, creates and abandons contracts, reissues sign URLs and reads the remaining
 * balance. Every remote call follows the same path: PartnerInfo comes from
 * bjyPartnerService.getPartner, headers come from getBjyHeader, request fields plus partner_id and
 * a millisecond timestamp go into a TreeMap, and bjyPost sends them to a configured URL. A
 * non-zero "code" in the reply becomes a BusinessException, and results are read from the reply's
 * "data" object. Contract creation must generate before it signs, because signing needs the
 * contract id that generation returns.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.req.NameValuePair;
import cn.mirevo.scrm.contract.dto.resp.TemplateKeyRespDto;
import cn.mirevo.scrm.contract.enums.AuthenticationTypeEnum;
import cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JsonUtil;
import com.kuaike.scrm.bjy.sdk.service.BjyPartnerService;
import com.kuaike.scrm.common.enums.ContractStatus;
import com.kuaike.scrm.common.service.ScrmContractService;
import com.kuaike.scrm.common.service.dto.req.ContractSignReqDto;
import com.kuaike.scrm.common.service.dto.req.CreateContractReqDto;
import com.kuaike.scrm.common.service.dto.resp.ContractRespDto;
import com.kuaike.scrm.common.service.dto.resp.ContractSignRespDto;
import com.kuaike.scrm.dal.app.entity.App;
import com.kuaike.scrm.dal.app.entity.AppBindings;
import com.kuaike.scrm.dal.app.mapper.AppBindingsMapper;
import com.kuaike.scrm.dal.app.mapper.AppMapper;
import com.kuaike.scrm.dal.contract.entity.ContractCorpVerifyInfo;
import com.kuaike.scrm.dal.contract.entity.ContractCustomerVerifyInfo;
import com.kuaike.scrm.dal.contract.entity.ContractInfo;
import com.kuaike.scrm.dal.contract.entity.ContractTemplate;
import com.kuaike.scrm.dal.contract.mapper.ContractCorpVerifyInfoMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractCustomerVerifyInfoMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractInfoMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractTemplateMapper;
import com.kuaike.scrm.dal.sms.entity.PartnerInfo;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ScrmContractServiceImpl implements ScrmContractService {

    private static final Logger log = LoggerFactory.getLogger(ScrmContractServiceImpl.class);

    @Resource
    private BjyPartnerService bjyPartnerService;

    @Resource
    private ContractCustomerVerifyInfoMapper customerVerifyInfoMapper;

    @Resource
    private ContractCorpVerifyInfoMapper contractCorpVerifyInfoMapper;

    @Resource
    private ContractTemplateMapper contractTemplateMapper;

    @Resource
    private ContractInfoMapper contractInfoMapper;

    @Resource
    private AppBindingsMapper appBindingsMapper;

    @Resource
    private AppMapper appMapper;

    /**
     * Endpoint URLs come from configuration, and each is used by exactly one helper. registerUrl
     * goes to registerFddAccount, getTemplateKeysUrl to getFddTemplateKeys, generateContractUrl to
     * createFddContract, contractSignUrl to contractSign, and restMoneyUrl to getAccountRestMoney.
     */
    @Value("${app.contract.registerUrl}")
    private String registerUrl;

    @Value("${app.center.getTemplateKeysUrl}")
    private String getTemplateKeysUrl;

    @Value("${app.center.generateContractUrl}")
    private String generateContractUrl;

    @Value("${app.center.contractSignUrl}")
    private String contractSignUrl;

    /**
     * Names the contract app in isOpenedContract, both for the app lookup and for the merchant
     * binding lookup.
     */
    @Value("${app.contract.appCode}")
    private String appCode;

    @Value("${app.center.restMoneyUrl}")
    private String restMoneyUrl;

    /**
     * 注册个人客户账号
     *
     * @param bizId 商家ID
     * @param corpId 企业ID
     * @param fddOpenId 法大大系统用户唯一标识ID
     * @return 个人用户账号id
     */
    @Override
    public String registerCustomerAccount(Long bizId, String corpId, String fddOpenId) {
        log.info("registerCustomerAccount, bizId:{}, corpId:{}, fddOpenId:{}", bizId, corpId, fddOpenId);
        // The partner is resolved by the given bizId. The headers are then built from the
        // partner's own bizId and corpId, not from the corpId argument.
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(bizId);
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        ContractCustomerVerifyInfo contractCustomerVerifyInfo = new ContractCustomerVerifyInfo();
        contractCustomerVerifyInfo.setBizId(bizId);
        contractCustomerVerifyInfo.setCorpId(corpId);
        contractCustomerVerifyInfo.setFddOpenId(fddOpenId);
        // The remote registration runs before anything is stored. If it throws, no verification
        // row is inserted.
        String customerId = registerFddAccount(partnerInfo, headerParams, fddOpenId);
        contractCustomerVerifyInfo.setCustomerId(customerId);
        contractCustomerVerifyInfo.setCreateTime(new Date());
        contractCustomerVerifyInfo.setUpdateTime(new Date());
        // The row links bizId, corpId and fddOpenId to the customerId returned by the remote
        // registration.
        customerVerifyInfoMapper.insertSelective(contractCustomerVerifyInfo);
        return customerId;
    }

    /**
     * 企业自动签约是否授权
     * @param bizId 商家ID
     * @return true已授权, false未授权
     */
    @Override
    public boolean isCorpAutoSignAuthorized(Long bizId) {
        log.info("isCorpAutoSignAuthorized, bizId:{}", bizId);
        // A null bizId or a missing corporate verification row both count as not authorized.
        if (Objects.isNull(bizId)) {
            return false;
        }
        ContractCorpVerifyInfo contractCorpVerifyInfo = contractCorpVerifyInfoMapper.selectByBizId(bizId);
        if (Objects.isNull(contractCorpVerifyInfo)) {
            return false;
        }
        // Any non-zero status counts as authorized, not only 1.
        return contractCorpVerifyInfo.getAutoSignAuthorizeStatus() != 0;
    }

    /**
     * 获取合同模板key列表
     * @param bizId 商家ID
     * @param corpId 企业ID
     * @param templateId 模板ID
     * @param templateType 模板类型
     * @return 模板key集合
     */
    public Set<String> getTemplateKeys(Long bizId, String corpId, String templateId, Integer templateType) {
        log.info("getTemplateKeys,bizId:{}, corpId:{}, templateId:{}, templateType:{}", bizId, corpId, templateId, templateType);
        // templateId is not required here, because the abandon branch selects the template by
        // bizId alone.
        if (Objects.isNull(bizId) || StringUtils.isBlank(corpId) || Objects.isNull(templateType)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请求参数不能为空");
        }
        ContractTemplate contractTemplate;
        // The abandon type loads the merchant's abandon template. Every other type looks up the
        // template by the given templateId.
        if (ContractTemplateTypeEnum.ABANDON.getValue() == templateType) {
            contractTemplate = contractTemplateMapper.selectAbandonTemplateByBizId(bizId);
        } else {
            contractTemplate = contractTemplateMapper.selectByBizIdAndTemplateId(bizId, templateId);
        }
        if (Objects.isNull(contractTemplate)) {
            log.info("根据bizId:{}, templateType:{}, templateId:{}未查询到记录", bizId, templateType, templateId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请求参数不合法");
        }
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(bizId);
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        // The remote key lookup uses the template id stored in the local row, not the caller's
        // argument.
        List<TemplateKeyRespDto> keyRespDtos = getFddTemplateKeys(partnerInfo, headerParams, contractTemplate.getTemplateId());
        // A null or empty list from the remote call yields an empty set. Collecting names into a
        // Set drops duplicate key names.
        if (CollectionUtils.isNotEmpty(keyRespDtos)) {
            return keyRespDtos.stream().map(TemplateKeyRespDto::getName).collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }


    /**
     * 创建合同
     * @param reqDto 创建合同请求参数
     * @return 生成合同，并返回签约地址
     */
    @Override
    public ContractRespDto createContract(CreateContractReqDto reqDto) {
        log.info("createNormalContract, reqDto:{}", reqDto);
        // The request checks its own fields before any lookup or remote call.
        reqDto.validateParams();
        ContractTemplate contractTemplate;
        // Only a contractType equal to 1 selects the template by id. Any other value, including
        // null, falls back to the merchant's abandon template.
        if (NumberUtils.INTEGER_ONE.equals(reqDto.getContractType())) {
            contractTemplate = contractTemplateMapper.selectByBizIdAndTemplateId(reqDto.getBizId(), reqDto.getTemplateId());
        } else {
            contractTemplate = contractTemplateMapper.selectAbandonTemplateByBizId(reqDto.getBizId());
        }
        if (Objects.isNull(contractTemplate)) {
            log.info("根据bizId:{}, templateId:{}未查询到记录", reqDto.getBizId(), reqDto.getTemplateId());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "合同模板参数不合法");
        }
        // Overwrites the request's templateId with the stored one, so buildContractInfo records
        // the id that the remote generate call actually uses. This matters for the abandon branch,
        // where the request's id was never looked up.
        reqDto.setTemplateId(contractTemplate.getTemplateId());
        // The corporate verification row supplies the corporate customer id, which is later sent
        // as customer_id_a when signing.
        ContractCorpVerifyInfo contractCorpVerifyInfo = contractCorpVerifyInfoMapper.selectByBizId(reqDto.getBizId());
        if (Objects.isNull(contractCorpVerifyInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "企业认证信息不存在");
        }
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(reqDto.getBizId());
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        // contractInfo is filled in stages: the request fields here, then contractId and the view
        // and download URLs from createFddContract, then transactionNo and fddSignUrl from
        // contractSign.
        ContractInfo contractInfo = buildContractInfo(reqDto, contractTemplate.getTemplateName(), contractCorpVerifyInfo.getCustomerId());
        createFddContract(contractInfo, partnerInfo, headerParams);
        // Must follow createFddContract, because contractSign sends the contract_id that
        // generation just set on contractInfo.
        contractSign(contractInfo, partnerInfo, headerParams, reqDto.getIdNo());
        // The local row is inserted only after both remote calls return code 0. If either throws,
        // nothing is written locally.
        contractInfoMapper.insertSelective(contractInfo);
        ContractRespDto contractRespDto = new ContractRespDto();
        // Spring copies the properties whose names and types match between ContractInfo and
        // ContractRespDto. The response fields therefore depend on that naming.
        BeanUtils.copyProperties(contractInfo, contractRespDto);
        // The sign URL time is stamped locally with the current time, not taken from the remote
        // reply.
        contractRespDto.setSignUrlCreateTime(new Date());
        return contractRespDto;
    }

    /**
     * 作废合同
     * @param bizId 商家ID
     * @param contractId 合同ID
     */
    public void abandonContract(Long bizId, String contractId) {
        log.info("abandonContract, bizId:{}, contractId:{}", bizId, contractId);
        // An unknown bizId and contractId pair is logged and ignored without an error.
        ContractInfo contractInfo = contractInfoMapper.selectByBizIdAndContractId(bizId, contractId);
        if (Objects.isNull(contractInfo)) {
            log.info("根据bizId:{}, contractId:{}未查询到记录", bizId, contractId);
            return;
        }
        // Only the local status changes to ABANDONED. No remote call is made here.
        contractInfoMapper.updateStatusById(ContractStatus.ABANDONED.getValue(), NumberUtils.LONG_MINUS_ONE, contractInfo.getId());
    }

    /**
     * 获取合同签约地址
     * @param reqDto 签名请求参数
     * @return 签约地址
     */
    public ContractSignRespDto getContractSignUrl(ContractSignReqDto reqDto) {
        log.info("contractSign, reqDto:{}", reqDto);
        // The partner and headers are resolved before the contract lookup, so a missing partner
        // fails before the "contract does not exist" check.
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(reqDto.getBizId());
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        ContractInfo contractInfo = contractInfoMapper.selectByBizIdAndContractId(reqDto.getBizId(), reqDto.getContractId());
        if (Objects.isNull(contractInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "合同不存在");
        }
        // Each call starts a new signing request. contractSign overwrites transactionNo and
        // fddSignUrl on the in-memory row, and the next line persists those new values.
        contractSign(contractInfo, partnerInfo, headerParams, reqDto.getIdNo());
        contractInfoMapper.updateSignUrlById(contractInfo.getFddSignUrl(), contractInfo.getTransactionNo(), contractInfo.getId());
        ContractSignRespDto contractSignRespDto = new ContractSignRespDto();
        // The response reuses the URL and transaction number just written by contractSign, and
        // stamps the creation time with the current time.
        contractSignRespDto.setSignUrl(contractInfo.getFddSignUrl());
        contractSignRespDto.setSignUrlCreateTime(new Date());
        contractSignRespDto.setTransactionNo(contractInfo.getTransactionNo());
        return contractSignRespDto;
    }

    /**
     * 是否开通合同功能
     * @return true开通, false没有开通
     */
    @Override
    public boolean isOpenedContract(Long bizId) {
        log.info("isOpenedContract, bizId:{}", bizId);
        if (Objects.isNull(bizId)) {
            return false;
        }

        // Opening requires all of the following: the app row for appCode exists, its isRelease is
        // not 0, the merchant has a binding for that app, and the binding's isOpen is exactly 1.
        App app = appMapper.selectByCode(appCode);
        if (Objects.isNull(app)) {
            log.info("根据appCode:{}未查询到app记录", appCode);
            return false;
        }
        // An isRelease of 0 means the app is taken down, and every merchant then gets false.
        if (NumberUtils.INTEGER_ZERO.equals(app.getIsRelease())) {
            log.info("应用appCode:{}已下架", appCode);
            return false;
        }
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(bizId, appCode);
        if (Objects.isNull(appBindings)) {
            return false;
        }
        return appBindings.getIsOpen() == 1;
    }

    /**
     * 获取帐户可用余额
     * @param bizId 商家ID
     * @return 可用余额
     */
    @Override
    public int getAccountRestMoney(Long bizId) {
        log.info("getAccountRestMoney,bizId:{}", bizId);
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(bizId);
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        // The request carries only partner_id and timestamp. The TreeMap keeps the keys in sorted
        // order, as in the other helpers.
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(restMoneyUrl, queryParams, headerParams);
            log.info("get restMoney result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用获取商户余额接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取商户可用余额失败,请稍后重试");
        }
        // fastjson's getIntValue returns 0 for an absent key, so a reply without "code" passes
        // this check.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取商户可用余额失败,请稍后重试");
        }
        // The balance is read as an int from data.left_total_money, and an absent field reads as
        // 0.
        return jsonObject.getJSONObject("data").getIntValue("left_total_money");
    }

    private String registerFddAccount(PartnerInfo partnerInfo, Map<String, String> headerParams, String fddOpenId) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("open_id", fddOpenId);
        // account_type is always the PERSONAL authentication type, so this helper registers
        // personal accounts only.
        queryParams.put("account_type", String.valueOf(AuthenticationTypeEnum.PERSONAL.getValue()));
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            // The open_id sent here is the fddOpenId passed to registerCustomerAccount. The
            // customer_id from the reply becomes the stored customerId.
            jsonObject = bjyPartnerService.bjyPost(registerUrl, queryParams, headerParams);
            log.info("registerFddAccount result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用注册法大大帐号接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "注册帐号失败,请稍后重试");
        }
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取实名认证地址失败,请稍后重试");
        }
        // customer_id is read from the data object of a successful reply.
        return jsonObject.getJSONObject("data").getString("customer_id");
    }

    private List<TemplateKeyRespDto> getFddTemplateKeys(PartnerInfo partnerInfo, Map<String, String> headerParams,
                                                        String templateId) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("template_id", templateId);
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(getTemplateKeysUrl, queryParams, headerParams);
            log.info("getFddTemplateKeys result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用获取模板key接口失败:", ex);
            String tipMsg = "获取模板key失败,请稍后重试";
            // A BusinessException raised by the post keeps its own message for the caller. Any
            // other exception gets the generic template-key message.
            if (ex instanceof BusinessException) {
                tipMsg = ex.getMessage();
            }
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, tipMsg);
        }
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取模板key失败,请稍后重试");
        }
        // data is re-serialized as text and parsed into TemplateKeyRespDto items. getTemplateKeys
        // treats a null or empty result as no keys.
        return JSONArray.parseArray(jsonObject.getString("data"),  TemplateKeyRespDto.class);
    }

    private void createFddContract(ContractInfo contractInfo, PartnerInfo partnerInfo,
                                   Map<String, String> headerParams) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("template_id", contractInfo.getTemplateId());
        // parameter_map is the JSON list of name/value pairs that buildContractInfo built from the
        // request params.
        queryParams.put("parameter_map", contractInfo.getParameterMap());
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(generateContractUrl, queryParams, headerParams);
            log.info("createFddContract result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用createFddContract接口失败:", ex);
            // Unlike getFddTemplateKeys, every exception's message is passed through unchanged,
            // whether or not it is a BusinessException.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, ex.getMessage());
        }
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "生成合同失败,请稍后重试");
        }
        // On success, the view and download URLs and the remote contract id are written onto
        // contractInfo. contractSign and the later insert both rely on these fields.
        jsonObject = jsonObject.getJSONObject("data");
        contractInfo.setContractId(jsonObject.getString("contract_id"));
        contractInfo.setViewUrl(jsonObject.getString("viewpdf_url"));
        contractInfo.setDownloadUrl(jsonObject.getString("download_url"));
    }

    private void contractSign(ContractInfo contractInfo, PartnerInfo partnerInfo,
                              Map<String, String> headerParams, String idNo) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("contract_id", contractInfo.getContractId());
        queryParams.put("doc_title", contractInfo.getDocTitle());
        // Side a is the corporate customer from the verification row, and side b is the personal
        // customer from the request.
        queryParams.put("customer_id_a", contractInfo.getCorpCustomerId());
        queryParams.put("customer_id_b", contractInfo.getPersonalCustomerId());
        queryParams.put("customer_name", contractInfo.getCustomerName());
        // The identity number comes from the caller and is sent only in this request. It is never
        // set on contractInfo.
        queryParams.put("customer_ident_no", idNo);
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(contractSignUrl, queryParams, headerParams);
            log.info("contractSign result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用contractSign接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, ex.getMessage());
        }
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发起签署失败,请稍后重试");
        }
        jsonObject = jsonObject.getJSONObject("data");
        // transaction_no and url from the reply replace any earlier values on contractInfo. Both
        // callers persist them afterwards.
        contractInfo.setTransactionNo(jsonObject.getString("transaction_no"));
        contractInfo.setFddSignUrl(jsonObject.getString("url"));
    }

    private ContractInfo buildContractInfo(CreateContractReqDto reqDto, String templateName,
                                           String corpCustomerId) {
        // Each params entry becomes a name/value pair, in the map's iteration order. For example,
        // {"a":1} becomes [{name:"a", value:1}], serialized below as parameter_map.
        List<NameValuePair> nameValuePairs = Lists.newArrayList();
        for(Map.Entry<String, Object> entry : reqDto.getParams().entrySet()) {
            NameValuePair nameValuePair = new NameValuePair();
            nameValuePair.setName(entry.getKey());
            nameValuePair.setValue(entry.getValue());
            nameValuePairs.add(nameValuePair);
        }

        ContractInfo contractInfo = new ContractInfo();
        contractInfo.setBizId(reqDto.getBizId());
        contractInfo.setCorpId(reqDto.getCorpId());
        contractInfo.setTemplateId(reqDto.getTemplateId());
        contractInfo.setOriginContractId(reqDto.getOriginContractId());
        // Contract status, both sign statuses and the archive flag all start at 0 for a new
        // contract.
        contractInfo.setStatus(NumberUtils.INTEGER_ZERO);
        contractInfo.setContractType(reqDto.getContractType());
        contractInfo.setDocTitle(templateName);
        contractInfo.setParameterMap(JsonUtil.toStr(nameValuePairs));
        contractInfo.setCorpCustomerId(corpCustomerId);
        contractInfo.setCorpSignStatus(NumberUtils.INTEGER_ZERO);
        contractInfo.setPersonalCustomerId(reqDto.getPersonalCustomerId());
        contractInfo.setPersonalSignStatus(NumberUtils.INTEGER_ZERO);
        contractInfo.setCustomerName(reqDto.getCustomerName());
        contractInfo.setIsArchived(NumberUtils.INTEGER_ZERO);
        contractInfo.setRemark("");
        // The request's businessDate getters map onto the businessData fields of the entity.
        contractInfo.setBusinessDataType(reqDto.getBusinessDateType());
        contractInfo.setBusinessDataId(reqDto.getBusinessDateId());
        contractInfo.setBusinessDataNo(reqDto.getBusinessDataNo());
        // One Date instance is shared, so createTime and updateTime are equal on a new row.
        Date curDate = new Date();
        contractInfo.setCreateTime(curDate);
        contractInfo.setUpdateTime(curDate);
        contractInfo.setCreateBy(reqDto.getUserId());
        contractInfo.setUpdateBy(reqDto.getUserId());
        return contractInfo;
    }

}
