/*
 * Manages a merchant's contract templates, with the merchant taken from the logged-in user's bizId
 * rather than from the request. Each public method reads the current user, logs the request and
 * validates it before touching storage. Listing, detail and soft delete work only against
 * ContractTemplateMapper rows. Adding and fetching an edit link first resolve the merchant's
 * partner account and request headers through BjyPartnerService, then POST to configured
 * endpoints. updateTemplateList pulls the remote template list through FadadaClient and reconciles
 * it with local rows by template id, inserting unknown ids and syncing names and enabled status of
 * known ones.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.req.ContractTemplateAddReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateBaseReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateListReqDto;
import cn.mirevo.scrm.contract.dto.resp.ContractTemplateRespDto;
import cn.mirevo.scrm.contract.dto.resp.GetOnlineEditUrlRespDto;
import cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum;
import cn.mirevo.scrm.contract.enums.ContractTemplateUsedTypeEnum;
import cn.mirevo.scrm.contract.service.ContractTemplateService;
import cn.mirevo.scrm.contract.utils.FadadaClient;

import com.alibaba.fastjson.JSONObject;
import com.fasc.open.api.v5_1.res.template.SignTemplateListInfo;
import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.lang.BeanUtil;
import com.kuaike.scrm.bjy.sdk.service.BjyPartnerService;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.contract.dto.ContractTemplateQuery;
import com.kuaike.scrm.dal.contract.entity.ContractCorpVerifyInfo;
import com.kuaike.scrm.dal.contract.entity.ContractTemplate;
import com.kuaike.scrm.dal.contract.mapper.ContractCorpVerifyInfoMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractTemplateMapper;
import com.kuaike.scrm.dal.sms.entity.PartnerInfo;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ContractTemplateServiceImpl implements ContractTemplateService {

    private static final Logger log = LoggerFactory.getLogger(ContractTemplateServiceImpl.class);

    /**
     * Supplies the partner-account lookup, the per-partner request headers and the POST helper
     * used by both remote calls in this class.
     */
    @Resource
    private BjyPartnerService bjyPartnerService;

    @Resource
    private ContractTemplateMapper contractTemplateMapper;

    @Resource
    private ContractCorpVerifyInfoMapper corpVerifyInfoMapper;

    /**
     * Used only by updateTemplateList to fetch the remote template list for an open corp id.
     */
    @Resource
    private FadadaClient fadadaClient;


    /**
     * Endpoint that uploadTemplate2Fdd posts to, injected from application configuration.
     */
    @Value("${app.contract.uploadTemplateUrl}")
    private String uploadTemplateUrl;

    /**
     * Endpoint read by getContractTemplateEditUrl; the local variable of the same name in
     * getOnlineEditUrl hides it only inside that method.
     */
    @Value("${app.contract.onlineEditUrl}")
    private String onlineEditUrl;

    /**
     * Runs two queries against the same ContractTemplateQuery, one for the page of rows and one
     * for the total, and hands the total back by writing it into the request's page object rather
     * than the response.
     */
    @Override
    public List<ContractTemplateRespDto> list(ContractTemplateListReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract list, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        reqDto.validateParams();
        ContractTemplateQuery templateQuery = reqDto.convert2TemplateQuery(userInfo);
        List<ContractTemplate> templates = contractTemplateMapper.selectListByParams(templateQuery);
        // An empty page returns before the count query, so on this path the request's page count
        // is left as it was.
        if (CollectionUtils.isEmpty(templates)) {
            return Collections.emptyList();
        }
        int count = contractTemplateMapper.selectCountByParams(templateQuery);
        // Callers read the total from reqDto.getPageDto() after the call, since the returned list
        // carries only the rows.
        reqDto.getPageDto().setCount(count);
        List<ContractTemplateRespDto> templateRespDtos = BeanUtil.convertToList(templates, ContractTemplateRespDto.class);
        // The stored numeric type and used-type codes are turned into display descriptions row by
        // row through the two enums.
        templateRespDtos.forEach(templateRespDto -> {
            ContractTemplateTypeEnum contractTemplateTypeEnum = ContractTemplateTypeEnum.get(templateRespDto.getTemplateType());
            templateRespDto.setTemplateTypeDesc(contractTemplateTypeEnum.getDesc());
            ContractTemplateUsedTypeEnum contractTemplateUsedTypeEnum = ContractTemplateUsedTypeEnum.get(templateRespDto.getUsedType());
            templateRespDto.setUsedTypeDesc(contractTemplateUsedTypeEnum.getDesc());
        });
        return templateRespDtos;
    }

    /**
     * Checks run in a fixed order (single abandon template, partner account, real-name
     * verification) and all happen before the remote upload, so a rejected request never reaches
     * the remote endpoint.
     */
    @Override
    public void add(ContractTemplateAddReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("add contract template, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        reqDto.validateParams();
        // 当模板类型为废除时，一个商户下只允许创建一个废除模板
        if (ContractTemplateTypeEnum.ABANDON.getValue() == reqDto.getTemplateType()) {
            // Only for the abandon type: a live abandon row for this bizId with a non-null id
            // blocks a second one.
            ContractTemplate abandonTemplate = contractTemplateMapper.selectAbandonTemplateByBizId(userInfo.getBizId());
            if (Objects.nonNull(abandonTemplate) && Objects.nonNull(abandonTemplate.getId())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户下已存在废除合同模板,请勿重复添加");
            }
        }
        // 1.查询当前商户是否已经开通第三方账号, 即当前商户创建百家云账号
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(userInfo.getBizId());
        if (Objects.isNull(partnerInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户未开通百家云帐号");
        }
        // 2.查询当前商户下是否已实名认证，已实名认证的才能添加合同模板到法大大
        ContractCorpVerifyInfo verifyInfo = corpVerifyInfoMapper.selectByBizId(userInfo.getBizId());
        if (Objects.isNull(verifyInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户还未做实名认证，请先完成实名认证");
        }
        // Headers are built from the partner record's own bizId and corpId and are passed
        // unchanged to the upload call.
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        // 3.上传合同模板到法大大
        String templateId = uploadTemplate2Fdd(reqDto.getTemplateName(), reqDto.getDocUrl(), verifyInfo.getCustomerId(),
                partnerInfo, headerParams);
        // The local row is written only after the remote call returns a non-blank id, so a failed
        // upload leaves no local record.
        if (StringUtils.isBlank(templateId)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "添加合同模板失败，请稍后重试");
        }
        // enabledStatus is not set on this path, unlike rows created by updateTemplateList, which
        // set it to 0.
        ContractTemplate contractTemplate = new ContractTemplate();
        contractTemplate.setBizId(userInfo.getBizId());
        contractTemplate.setCorpId(userInfo.getCorpId());
        contractTemplate.setTemplateId(templateId);
        contractTemplate.setTemplateName(reqDto.getTemplateName());
        contractTemplate.setDocUrl(reqDto.getDocUrl());
        contractTemplate.setTemplateType(reqDto.getTemplateType());
        contractTemplate.setCreateBy(userInfo.getId());
        contractTemplate.setUpdateBy(userInfo.getId());
        contractTemplate.setUsedType(reqDto.getUsedType());

        Date curDate = new Date();
        contractTemplate.setCreateTime(curDate);
        contractTemplate.setUpdateTime(curDate);
        // 0 marks the row live; del sets it to 1 instead of removing the row.
        contractTemplate.setIsDeleted(NumberUtils.INTEGER_ZERO);
        contractTemplateMapper.insert(contractTemplate);
    }

    /**
     * Returns an empty DTO, not null and not an error, when no template matches this bizId and
     * templateId; only the type description is filled, not the used-type description that list
     * adds.
     */
    @Override
    public ContractTemplateRespDto detail(ContractTemplateBaseReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract detail, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        reqDto.validateParams();
        ContractTemplate contractTemplate = contractTemplateMapper.selectByBizIdAndTemplateId(userInfo.getBizId(), reqDto.getTemplateId());
        ContractTemplateRespDto contractTemplateRespDto = new ContractTemplateRespDto();
        if (Objects.nonNull(contractTemplate)) {
            // Spring's BeanUtils copies every property whose name and type match on both classes;
            // the descriptions are set separately because the entity holds only codes.
            BeanUtils.copyProperties(contractTemplate, contractTemplateRespDto);
            contractTemplateRespDto.setTemplateTypeDesc(ContractTemplateTypeEnum.get(contractTemplate.getTemplateType()).getDesc());
        }
        return contractTemplateRespDto;
    }

    /**
     * Scoping the lookup by the caller's bizId means a template id owned by another merchant is
     * treated as not found and rejected.
     */
    @Override
    public GetOnlineEditUrlRespDto getOnlineEditUrl(ContractTemplateBaseReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("getOnlineEditUrl, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        reqDto.validateParams();
        // 1.先确认该商户、当前模板是否存在
        ContractTemplate contractTemplate = contractTemplateMapper.selectByBizIdAndTemplateId(userInfo.getBizId(), reqDto.getTemplateId());
        if (Objects.isNull(contractTemplate)) {
            log.warn("根据bizId:{}, templateId:{}未查询到记录", userInfo.getBizId(), reqDto.getTemplateId());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请求参数不合法");
        }
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(userInfo.getBizId());
        if (Objects.isNull(partnerInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户未开通百家云帐号");
        }
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        // The id sent to the remote side is the stored templateId of the found row, not the raw
        // request value.
        String onlineEditUrl = getContractTemplateEditUrl(contractTemplate.getTemplateId(), partnerInfo, headerParams);
        GetOnlineEditUrlRespDto getOnlineEditUrlRespDto = new GetOnlineEditUrlRespDto();
        getOnlineEditUrlRespDto.setOnlineEditUrl(onlineEditUrl);
        return getOnlineEditUrlRespDto;
    }

    /**
     * Soft-deletes a template, and only one of the abandon type; a missing row fails through
     * Guava's checkArgument, which throws IllegalArgumentException rather than BusinessException.
     */
    @Override
    public void del(ContractTemplateBaseReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("del, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        reqDto.validateParams();
        ContractTemplate contractTemplate = contractTemplateMapper.selectByBizIdAndTemplateId(userInfo.getBizId(), reqDto.getTemplateId());
        Preconditions.checkArgument(Objects.nonNull(contractTemplate), "请求参数不合法");
        if (ContractTemplateTypeEnum.ABANDON.getValue() != contractTemplate.getTemplateType()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "只能删除模板类型为废除模板的模板");
        }
        // Marking the row deleted instead of removing it keeps its data while the flag separates
        // it from live rows.
        contractTemplate.setIsDeleted(NumberUtils.INTEGER_ONE);
        contractTemplate.setUpdateTime(new Date());
        contractTemplate.setUpdateBy(userInfo.getId());
        contractTemplateMapper.updateByPrimaryKey(contractTemplate);
    }

    /**
     * 上传合同模板到法大大
     *
     * @param templateName 合同模板名称
     * @param docUrl       合同文档链接地址
     * @param customerId   法大大客户编号
     * @param partnerInfo  百家云合作者账号
     * @param headerParams 请求头参数
     * @return 法大大返回的模板编号
     */
    private String uploadTemplate2Fdd(String templateName, String docUrl, String customerId, PartnerInfo partnerInfo,
                                      Map<String, String> headerParams) {
        // TreeMap iterates its keys in sorted order, so the parameters always reach bjyPost as
        // customer_id, doc_url, partner_id, template_name, timestamp.
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("customer_id", customerId);
        queryParams.put("template_name", templateName);
        queryParams.put("doc_url", docUrl);
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        // Current time in epoch milliseconds, so each call carries a fresh timestamp.
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(uploadTemplateUrl, queryParams, headerParams);
            log.info("uploadTemplate2Fdd result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用上传合同模板接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用上传合同模板接口失败");
        }
        // fastjson's getIntValue returns 0 for an absent key, so only an explicit non-zero code
        // fails; for example {"code":0,"data":{"template_id":"T1"}} yields "T1" while {"code":1}
        // throws.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用上传合同模板接口失败");
        }
        return jsonObject.getJSONObject("data").getString("template_id");
    }

    /**
     * Follows the same post, wrap-exception and code-check steps as uploadTemplate2Fdd with three
     * sorted parameters (partner_id, template_id, timestamp) and returns data.url from the
     * response.
     */
    private String getContractTemplateEditUrl(String templateId, PartnerInfo partnerInfo, Map<String, String> headerParams) {
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("template_id", templateId);
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject jsonObject;
        try {
            jsonObject = bjyPartnerService.bjyPost(onlineEditUrl, queryParams, headerParams);
            log.info("getContractTemplateEditUrl result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("获取在线编辑合同模板地址失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取在线编辑合同模板地址失败");
        }
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取在线编辑合同模板地址失败");
        }
        return jsonObject.getJSONObject("data").getString("url");
    }

    /**
     * 从法大大同步模板列表：
     * 新模板插入本地，已存在的模板同步名称和启用状态
     */
    @Override
    public void updateTemplateList(String openCorpId) {
        // Local rows are read by the current user's bizId while the remote list is fetched by the
        // caller's openCorpId, so both must refer to the same merchant for the reconciliation to
        // make sense.
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("updateTemplateList, operatorId:{}", userInfo.getId());
        
        // 1. 获取法大大模板列表
        List<SignTemplateListInfo> SignTemplateListResList = fadadaClient.getSignTemplateList(openCorpId);
        
        // 2. 转换为Map便于查询
        Map<String, SignTemplateListInfo> fadadaTemplateMap = new HashMap<>();
        // Keyed by remote template id; if an id occurs twice, the later entry is the one used for
        // updates.
        for (SignTemplateListInfo signTemplateListInfo : SignTemplateListResList) {
            fadadaTemplateMap.put(signTemplateListInfo.getSignTemplateId(), signTemplateListInfo);
        }
        
        // 3. 从数据库获取本地模板列表
        List<ContractTemplate> localTemplates = contractTemplateMapper.selectTemplateByBizId(userInfo.getBizId());
        Map<String, ContractTemplate> localTemplateMap = new HashMap<>();
        // Keyed by template id; this snapshot is taken before any inserts and drives both the
        // insert test and the update loop.
        for (ContractTemplate template : localTemplates) {
            localTemplateMap.put(template.getTemplateId(), template);
        }
        
        // 统计信息
        int createdCount = 0;
        int updatedCount = 0;
        int skippedCount = 0;
        int deletedCount = 0;
        

        
        // 4. 处理新的模板（在法大大存在但在数据库不存在）
        for (SignTemplateListInfo signTemplateListInfo : SignTemplateListResList) {
            String templateId = signTemplateListInfo.getSignTemplateId();
            // Only ids missing from the local snapshot are inserted; for example remote ids A and
            // B against local A inserts only B.
            if (!localTemplateMap.containsKey(templateId)) {
                // 新模板，直接插入
                ContractTemplate contractTemplate = new ContractTemplate();
                contractTemplate.setBizId(userInfo.getBizId());
                contractTemplate.setCorpId(userInfo.getCorpId());
                contractTemplate.setTemplateId(templateId);
                contractTemplate.setTemplateName(signTemplateListInfo.getSignTemplateName());
                // New rows get fixed defaults (normal type, order used type, disabled) whatever
                // the remote status, so a remote "valid" template becomes enabled on the next
                // sync, when it is already local and the status check below sets it to 1.
                contractTemplate.setTemplateType(ContractTemplateTypeEnum.NORMAL.getValue());
                contractTemplate.setUsedType(ContractTemplateUsedTypeEnum.ORDER.getValue());
                // 新模板默认未启用
                contractTemplate.setEnabledStatus(NumberUtils.INTEGER_ZERO);
                contractTemplate.setIsDeleted(NumberUtils.INTEGER_ZERO);
                contractTemplate.setCreateTime(new Date());
                contractTemplate.setCreateBy(userInfo.getId());
                contractTemplate.setUpdateTime(new Date());
                contractTemplate.setUpdateBy(userInfo.getId());
                
                contractTemplateMapper.insert(contractTemplate);
                createdCount++;
            }
        }
        
        // 5. 处理已存在的模板更新（只更新模板名称和启用状态，不影响其他字段）
        for (String localTemplateId : localTemplateMap.keySet()) {
            if (fadadaTemplateMap.containsKey(localTemplateId)) {
                SignTemplateListInfo fadadaTemplate = fadadaTemplateMap.get(localTemplateId);
                ContractTemplate localTemplate = localTemplateMap.get(localTemplateId);
                
                if (localTemplate != null) {
                    boolean needsUpdate = false;
                    
                    // 检查模板名称是否需要更新
                    if (!StringUtils.equals(localTemplate.getTemplateName(), fadadaTemplate.getSignTemplateName())) {
                        localTemplate.setTemplateName(fadadaTemplate.getSignTemplateName());
                        needsUpdate = true;
                    }
                    
                    // 检查启用状态是否需要更新
                    boolean currentEnabled = NumberUtils.INTEGER_ONE.equals(localTemplate.getEnabledStatus());
                    // Any remote status other than the exact string "valid", including null, maps
                    // to disabled.
                    boolean shouldBeEnabled = "valid".equals(fadadaTemplate.getSignTemplateStatus()); // valid表示生效
                    if (currentEnabled != shouldBeEnabled) {
                        localTemplate.setEnabledStatus(shouldBeEnabled ? NumberUtils.INTEGER_ONE : NumberUtils.INTEGER_ZERO);
                        needsUpdate = true;
                        log.info("模板启用状态变化: {} - 从{}变为{}", localTemplateId, currentEnabled, shouldBeEnabled);
                    }
                    
                    // 如果有更新才执行数据库操作
                    if (needsUpdate) {
                        localTemplate.setUpdateTime(new Date());
                        localTemplate.setUpdateBy(userInfo.getId());
                        contractTemplateMapper.updateByPrimaryKey(localTemplate);
                        updatedCount++;
                        log.info("更新法大大模板: {} - {}, 状态: {}", localTemplateId, 
                            fadadaTemplate.getBusinessTypeName(), fadadaTemplate.getSignTemplateStatus());
                    } else {
                        skippedCount++;
                    }
                }
            }
        }
        

        // Summary of the run, logging the four counters.
        log.info("模板同步完成: 新增={}, 更新={}, 跳过={}, 删除={}", 
            createdCount, updatedCount, skippedCount, deletedCount);
    }

}
