/*
 * Manages a merchant's contract templates: listing, adding, viewing, getting an online edit link
 * and soft-deleting, with every lookup scoped to the logged-in user's bizId. Each public method
 * first reads the current user, logs the request and validates the request DTO before touching the
 * mapper. Adding a template and getting an edit link both look up the merchant's partner account,
 * build request headers through BjyPartnerService, and post TreeMap parameters to a configured
 * URL. The JSON reply is accepted only when its code is 0; the needed value is then read from its
 * data object. Local rows hold the remote template id, which detail, edit and delete use to find a
 * template.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.req.ContractTemplateAddReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateBaseReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateListReqDto;
import cn.mirevo.scrm.contract.dto.resp.ContractTemplateRespDto;
import cn.mirevo.scrm.contract.dto.resp.GetOnlineEditUrlRespDto;
import cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum;
import cn.mirevo.scrm.contract.service.ContractTemplateService;

import com.alibaba.fastjson.JSONObject;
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

    @Resource
    private BjyPartnerService bjyPartnerService;
    @Resource
    private ContractTemplateMapper contractTemplateMapper;
    @Resource
    private ContractCorpVerifyInfoMapper corpVerifyInfoMapper;

    /**
     * Endpoint that uploadTemplate2Fdd posts to.
     */
    @Value("${app.contract.uploadTemplateUrl}")
    private String uploadTemplateUrl;
    /**
     * Endpoint that getContractTemplateEditUrl posts to; getOnlineEditUrl declares a local
     * variable with the same name, which hides this field only inside that method.
     */
    @Value("${app.contract.onlineEditUrl}")
    private String onlineEditUrl;

    @Override
    public List<ContractTemplateRespDto> list(ContractTemplateListReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract list, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        // 1、参数校验
        reqDto.validateParams();
        // 2、查询列表
        ContractTemplateQuery templateQuery = reqDto.convert2TemplateQuery(userInfo);
        // The query object is built from the request and the current user, so results are limited
        // to what convert2TemplateQuery puts in it.
        List<ContractTemplate> templates = contractTemplateMapper.selectListByParams(templateQuery);
        // An empty page returns early, so the count query is skipped and the page DTO's count is
        // left untouched.
        if (CollectionUtils.isEmpty(templates)) {
            return Collections.emptyList();
        }
        // 3、设置列表总数
        int count = contractTemplateMapper.selectCountByParams(templateQuery);
        // The total is written back into the request's page DTO rather than returned, so the
        // caller reads it from reqDto.
        reqDto.getPageDto().setCount(count);
        // 4、填充响应结果
        List<ContractTemplateRespDto> templateRespDtos =
                BeanUtil.convertToList(templates, ContractTemplateRespDto.class);
        templateRespDtos.forEach(templateRespDto -> {
            // Maps the stored numeric template type to its enum so the readable description can be
            // filled into each response item.
            ContractTemplateTypeEnum contractTemplateTypeEnum = ContractTemplateTypeEnum.get(templateRespDto.getTemplateType());
            templateRespDto.setTemplateTypeDesc(contractTemplateTypeEnum.getDesc());
        });
        return templateRespDtos;
    }

    @Override
    public void add(ContractTemplateAddReqDto reqDto) {
        // 1、获取登录用户信息
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        // Steps run in a fixed order: duplicate check, partner account, corporate verification,
        // remote upload, then local insert, so a row is inserted only after the upload returns a
        // non-blank template id.
        log.info("add contract template, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        // 2、参数校验
        reqDto.validateParams();
        // 3、判断是否已经存在废除合同模板
        if (ContractTemplateTypeEnum.ABANDON.getValue() == reqDto.getTemplateType()) {
            ContractTemplate abandonTemplate = contractTemplateMapper.selectAbandonTemplateByBizId(userInfo.getBizId());
            // An existing row counts only when it was found and carries an id.
            if (Objects.nonNull(abandonTemplate) && Objects.nonNull(abandonTemplate.getId())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户下已存在废除合同模板,请勿重复添加");
            }
        }

        // 4、获取商户百家云账号信息
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(userInfo.getBizId());
        if (Objects.isNull(partnerInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户未开通百家云帐号");
        }
        // 5、获取实名认证信息
        ContractCorpVerifyInfo verifyInfo = corpVerifyInfoMapper.selectByBizId(userInfo.getBizId());
        if (Objects.isNull(verifyInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户还未做实名认证，请先完成实名认证");
        }
        // 6. 上传合同模板
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        String templateId = uploadTemplate2Fdd(reqDto.getTemplateName(),
                reqDto.getDocUrl(), verifyInfo.getCustomerId(), partnerInfo, headerParams);
        // A blank id means the reply had code 0 but no usable template_id in its data.
        if (StringUtils.isBlank(templateId)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "添加合同模板失败，请稍后重试");
        }
        // 7、组装数据并保存到数据库
        ContractTemplate contractTemplate = new ContractTemplate();
        contractTemplate.setBizId(userInfo.getBizId());
        contractTemplate.setCorpId(userInfo.getCorpId());
        contractTemplate.setTemplateId(templateId);
        contractTemplate.setTemplateName(reqDto.getTemplateName());
        contractTemplate.setDocUrl(reqDto.getDocUrl());
        contractTemplate.setTemplateType(reqDto.getTemplateType());
        contractTemplate.setCreateBy(userInfo.getId());
        contractTemplate.setUpdateBy(userInfo.getId());
        // One Date object is used for both timestamps, so a new row's create and update times are
        // equal.
        Date curDate = new Date();
        contractTemplate.setCreateTime(curDate);
        contractTemplate.setUpdateTime(curDate);
        // 0 marks the row as active; del sets it to 1.
        contractTemplate.setIsDeleted(NumberUtils.INTEGER_ZERO);
        contractTemplateMapper.insert(contractTemplate);
    }

    @Override
    public ContractTemplateRespDto detail(ContractTemplateBaseReqDto reqDto) {
        // 1、获取登录用户信息
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        // Unlike getOnlineEditUrl and del, a missing template here is not an error: the caller
        // gets an empty DTO whose fields are all null.
        log.info("contract detail, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        // 2、参数校验
        reqDto.validateParams();
        // 3、根据bizId和templateId查询
        ContractTemplate contractTemplate = contractTemplateMapper.selectByBizIdAndTemplateId(userInfo.getBizId(), reqDto.getTemplateId());
        // 4、组装响应结果
        ContractTemplateRespDto contractTemplateRespDto = new ContractTemplateRespDto();
        if (Objects.nonNull(contractTemplate)) {
            // Spring copies every property whose name and type match between the entity and the
            // DTO; the type description is then filled in by hand.
            BeanUtils.copyProperties(contractTemplate, contractTemplateRespDto);
            contractTemplateRespDto.setTemplateTypeDesc(ContractTemplateTypeEnum.get(contractTemplate.getTemplateType()).getDesc());
        }

        return contractTemplateRespDto;
    }

    @Override
    public GetOnlineEditUrlRespDto getOnlineEditUrl(ContractTemplateBaseReqDto reqDto) {
        // 1、获取登录用户信息
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("getOnlineEditUrl, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        // 2、参数校验
        reqDto.validateParams();
        // 3.查询合同模板信息
        ContractTemplate contractTemplate = contractTemplateMapper.selectByBizIdAndTemplateId(userInfo.getBizId(), reqDto.getTemplateId());
        if (Objects.isNull(contractTemplate)) {
            log.warn("根据bizId:{}, templateId:{}未查询到记录", userInfo.getBizId(), reqDto.getTemplateId());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请求参数不合法");
        }
        // 4、获取商户百家云账号信息
        PartnerInfo partnerInfo = bjyPartnerService.getPartner(userInfo.getBizId());
        if (Objects.isNull(partnerInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户未开通百家云帐号");
        }
        // 5、调用百家云接口获取在线编辑地址
        Map<String, String> headerParams = bjyPartnerService.getBjyHeader(partnerInfo.getBizId(), partnerInfo.getCorpId());
        // This local onlineEditUrl holds the link returned by the remote call; the helper posts to
        // the configured field of the same name.
        String onlineEditUrl = getContractTemplateEditUrl(contractTemplate.getTemplateId(), partnerInfo, headerParams);
        GetOnlineEditUrlRespDto getOnlineEditUrlRespDto = new GetOnlineEditUrlRespDto();
        getOnlineEditUrlRespDto.setOnlineEditUrl(onlineEditUrl);

        return getOnlineEditUrlRespDto;
    }

    @Override
    public void del(ContractTemplateBaseReqDto reqDto) {
        // 1、获取登录用户信息
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("del, reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        // 2、参数校验
        reqDto.validateParams();
        // 3、根据bizId和templateId查询
        ContractTemplate contractTemplate = contractTemplateMapper.selectByBizIdAndTemplateId(userInfo.getBizId(), reqDto.getTemplateId());
        // Guava's checkArgument throws IllegalArgumentException here, not the BusinessException
        // the other checks use.
        Preconditions.checkArgument(Objects.nonNull(contractTemplate), "请求参数不合法");
        // 4、只能删除废除模板
        if (ContractTemplateTypeEnum.ABANDON.getValue() != contractTemplate.getTemplateType()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "只能删除模板类型为废除模板的模板");
        }
        // 5、执行删除操作
        contractTemplate.setIsDeleted(NumberUtils.INTEGER_ONE);
        contractTemplate.setUpdateTime(new Date());
        contractTemplate.setUpdateBy(userInfo.getId());
        // This is a soft delete: the whole loaded entity is written back with isDeleted set to 1,
        // so the row stays in the table.
        contractTemplateMapper.updateByPrimaryKey(contractTemplate);
    }

    private String uploadTemplate2Fdd(String templateName, String docUrl, String customerId,
                                      PartnerInfo partnerInfo, Map<String, String> headerParams) {
        JSONObject jsonObject;
        // TreeMap keeps the keys in sorted order: customer_id, doc_url, partner_id, template_name,
        // timestamp.
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("customer_id", customerId);
        queryParams.put("template_name", templateName);
        queryParams.put("doc_url", docUrl);
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        // The timestamp is sent as epoch milliseconds, for example "1700000000000".
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));

        try {
            jsonObject = bjyPartnerService.bjyPost(uploadTemplateUrl, queryParams, headerParams);
            log.info("uploadTemplate2Fdd result:{}", jsonObject);
        } catch (Exception ex) {
            log.error("调用上传合同模板接口失败:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用上传合同模板接口失败");
        }

        // fastjson's getIntValue returns 0 when "code" is missing, so a reply without a code
        // passes this check.
        int code = jsonObject.getIntValue("code");
        if (code != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "调用上传合同模板接口失败");
        }
        // The template id is read from data.template_id; if that field is absent, null is returned
        // and add rejects it as blank.
        return jsonObject.getJSONObject("data").getString("template_id");
    }

    private String getContractTemplateEditUrl(String templateId, PartnerInfo partnerInfo, Map<String, String> headerParams) {
        JSONObject jsonObject;
        // Same request pattern as the upload; the sorted keys here are partner_id, template_id,
        // timestamp.
        Map<String, String> queryParams = new TreeMap<>();
        queryParams.put("template_id", templateId);
        queryParams.put("partner_id", partnerInfo.getPartnerId());
        queryParams.put("timestamp", String.valueOf(System.currentTimeMillis()));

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
        // The edit link comes from data.url and is passed back to the caller unchanged.
        return jsonObject.getJSONObject("data").getString("url");
    }
}
