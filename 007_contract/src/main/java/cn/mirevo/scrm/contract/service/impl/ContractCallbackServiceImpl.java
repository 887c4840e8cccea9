/*
 * Receives contract-platform callbacks and routes each one to a handler by its type.
 * handleCallback validates the request, then hands verify, sign and auto-sign payloads to the
 * verify and contract services. Verify messages are split into corporate or customer handling by
 * their authentication type. handleFddCallback switches on an event-type string and parses the
 * JSON body itself. It then updates corporate verify records, company records and template enable
 * flags through the mappers, and answers each handled event with "success" or "failure".
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.ContractCallbackReqDto;
import cn.mirevo.scrm.contract.dto.VerifyMsg;
import cn.mirevo.scrm.contract.enums.AuthenticationTypeEnum;
import cn.mirevo.scrm.contract.enums.CorpVerifyStatusEnum;
import cn.mirevo.scrm.contract.service.ContractCallbackService;
import cn.mirevo.scrm.contract.service.ContractService;
import cn.mirevo.scrm.contract.service.CorpVerifyService;
import cn.mirevo.scrm.contract.service.CustomerVerifyService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kuaike.scrm.dal.contract.entity.ContractCompany;
import com.kuaike.scrm.dal.contract.entity.ContractCorpVerifyInfo;
import com.kuaike.scrm.dal.contract.entity.ContractTemplate;
import com.kuaike.scrm.dal.contract.mapper.ContractCompanyMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractCorpVerifyInfoMapper;
import com.kuaike.scrm.dal.contract.mapper.ContractTemplateMapper;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ContractCallbackServiceImpl implements ContractCallbackService {
    private static final Logger log = LoggerFactory.getLogger(ContractCallbackServiceImpl.class);

    @Resource
    private CorpVerifyService corpVerifyService;
    @Resource
    private CustomerVerifyService customerVerifyService;
    @Resource
    private ContractService contractService;

    @Resource
    private ContractCorpVerifyInfoMapper corpVerifyInfoMapper;

    @Resource
    private ContractCompanyMapper contractCompanyMapper;

    @Resource
    private ContractTemplateMapper contractTemplateMapper;

    @Override
    public void handleCallback(ContractCallbackReqDto reqDto) {
        log.info("handleCallback,reqDto:{}, msgType:{}", reqDto, reqDto.getType());
        // Validation runs before dispatch, so handlers only see requests that passed the DTO's own
        // checks. Message types without a case are accepted and dropped by the default branch.
        reqDto.validateParams();
        switch (reqDto.getCallbackMsgTypeEnum()) {
            case VERIFY:
                handleVerifyCallbackMsg(reqDto.getData());
                break;
            case CONTRACT_SIGN:
                contractService.handleSignCallbackMsg(reqDto.getData());
                break;
            case CONTRACT_AUTO_SIGN:
                corpVerifyService.handleContractAutoSignMsg(reqDto.getData());
                break;
            default:
                break;
        }
    }


    private void handleVerifyCallbackMsg(String data) {
        VerifyMsg verifyMsg = JSONObject.parseObject(data, VerifyMsg.class);
        verifyMsg.validateParams();
        AuthenticationTypeEnum authenticationTypeEnum = AuthenticationTypeEnum.get(verifyMsg.getAuthenticationType());
        // Only the CORP type goes to corporate handling; every other result of
        // AuthenticationTypeEnum.get goes to customer handling.
        if (AuthenticationTypeEnum.CORP == authenticationTypeEnum) {
            corpVerifyService.handleCorpVerifyMsg(verifyMsg);
        } else {
            customerVerifyService.handleCustomVerifyMsg(verifyMsg);
        }
    }

    @Override
    public String handleFddCallback(String bizContent, String eventType) {
        // Event types without a case leave this empty, so the caller gets "" rather than "success"
        // or "failure".
        String result = "";
        switch (eventType) {
            case "corp-authorize":
                log.info("处理企业授权回调事件");
                result = handCorpAuthorize(bizContent);
                break;
            case "sign-task-finished":
                log.info("处理合同签署完成事件");
                result = handleSignTaskFinished(bizContent);
                break;
            case "template-create":
                log.info("处理模板创建事件");
                result = handTemplateCreate(bizContent);
                break;
            case "template-enable":
                log.info("处理模板启用事件");
                result = handTemplateEnable(bizContent);
                break;
            case "template-disable":
                log.info("处理模板停用事件");
                result = handTemplateDisable(bizContent);
                break;
            default:
                break;
        }
        return result;
    }


    public String handCorpAuthorize(String bizContent) {
        try {
            JSONObject bizData = JSON.parseObject(bizContent);
            String clientCorpId = bizData.getString("clientCorpId");
            String openCorpId = bizData.getString("openCorpId");
            String authorizationStatus = bizData.getString("authorizationStatus");
            String existClientCorpId = bizData.getString("existClientCorpId");
            String existOpenCorpId = bizData.getString("existOpenCorpId");
            String authResult = bizData.getString("authResult");
            String corpIdentProcessStatus = bizData.getString("corpIdentProcessStatus");

            // The verify row is found by the client corp id from the callback, and the company by
            // that row's corp id. If the verify row is missing, reading its corp id throws and the
            // catch reports "failure".
            ContractCorpVerifyInfo corpVerifyInfo = corpVerifyInfoMapper.selectByClientCorpId(clientCorpId);
            ContractCompany company = contractCompanyMapper.selcetByCorpId(corpVerifyInfo.getCorpId());

            // Nothing is written unless authResult is exactly "success". Any other result still
            // returns "success", acknowledging the event without changes.
            if ("success".equals(authResult)) {
                // Verification passes only when the platform sent an openCorpId and
                // corpIdentProcessStatus is also "success". For example, authResult "success" with
                // any other process status sets NOT_VERIFY.
                if (openCorpId != null && "success".equals(corpIdentProcessStatus)) {
                    corpVerifyInfo.setVerifyStatus(CorpVerifyStatusEnum.APPROVE_PASSED.getValue());
                    corpVerifyInfo.setUpdateTime(new Date());
                    corpVerifyInfoMapper.updateByPrimaryKey(corpVerifyInfo);
                } else {
                    corpVerifyInfo.setVerifyStatus(CorpVerifyStatusEnum.NOT_VERIFY.getValue());
                    corpVerifyInfoMapper.updateByPrimaryKey(corpVerifyInfo);
                }
                // The company's open corp id is set from the callback in both branches, including
                // when it is null.
                company.setOpenCorpId(openCorpId);
                company.setUpdateTime(new Date());
                contractCompanyMapper.updateByPrimaryKey(company);
            }

            return "success";
        } catch (Exception e) {
            log.error("处理企业授权回调事件失败", e);
            return "failure";
        }
    }

    public String handleSignTaskFinished(String bizContent) {
        // TODO 签署完成回调
        return "success";
    }

    public String handTemplateCreate(String bizContent) {
        try {
            JSONObject bizData = JSON.parseObject(bizContent);
            String templateId = bizData.getString("templateId");
            String openCorpId = bizData.getString("openCorpId");
            String clientCorpId = bizData.getString("clientCorpId");
            String templateContent = bizData.getString("templateContent");
            // Templates are matched by the platform templateId. An unknown id changes nothing and
            // still returns "success".
            ContractTemplate template = contractTemplateMapper.selectByTemplateId(templateId);
            if (template != null) {
                template.setEnabledStatus(1); // 假设1表示启用状态
                template.setUpdateTime(new Date());
                contractTemplateMapper.updateByPrimaryKey(template);
            }
            return "success";
        } catch (Exception e) {
            log.error("处理模板启用事件失败", e);
            return "failure";
        }
    }

    /**
     * Uses the same lookup as the create handler; a known template gets enabled status 1 and a
     * fresh update time.
     */
    public String handTemplateEnable(String bizContent) {
        try {
            JSONObject bizData = JSON.parseObject(bizContent);
            String templateId = bizData.getString("templateId");
            String openCorpId = bizData.getString("openCorpId");
            String clientCorpId = bizData.getString("clientCorpId");
            String templateContent = bizData.getString("templateContent");
            ContractTemplate template = contractTemplateMapper.selectByTemplateId(templateId);
            if (template != null) {
                template.setEnabledStatus(1); // 假设1表示启用状态
                template.setUpdateTime(new Date());
                contractTemplateMapper.updateByPrimaryKey(template);
            }
            return "success";
        } catch (Exception e) {
            log.error("处理模板启用事件失败", e);
            return "failure";
        }
    }

    /**
     * Mirrors the enable handler but stores status 0; errors are logged and answered with
     * "failure".
     */
    public String handTemplateDisable(String bizContent) {
        try {
            JSONObject bizData = JSON.parseObject(bizContent);
            String templateId = bizData.getString("templateId");
            String openCorpId = bizData.getString("openCorpId");
            String clientCorpId = bizData.getString("clientCorpId");
            String templateContent = bizData.getString("templateContent");
            ContractTemplate template = contractTemplateMapper.selectByTemplateId(templateId);
            if (template != null) {
                template.setEnabledStatus(0); // 假设0表示禁用状态
                template.setUpdateTime(new Date());
                contractTemplateMapper.updateByPrimaryKey(template);
            }
            return "success";
        } catch (Exception e) {
            log.error("处理模板启用事件失败", e);
            return "failure";
        }
    }

}
