/*
 * Entry point for electronic-signature callbacks: it validates the request, then dispatches the
 * raw data string by message type to the service that handles it. Verification messages are parsed
 * here into VerifyMsg and routed to the corporate or customer verification handler by
 * authentication type. Sign and auto-sign messages are passed on unparsed.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.ContractCallbackReqDto;
import cn.mirevo.scrm.contract.dto.VerifyMsg;
import cn.mirevo.scrm.contract.enums.AuthenticationTypeEnum;
import cn.mirevo.scrm.contract.service.ContractCallbackService;
import cn.mirevo.scrm.contract.service.ContractService;
import cn.mirevo.scrm.contract.service.CorpVerifyService;
import cn.mirevo.scrm.contract.service.CustomerVerifyService;

import com.alibaba.fastjson.JSONObject;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 合同回调
 * </p>
 *
 */
@Service
public class ContractCallbackServiceImpl implements ContractCallbackService {
    private static final Logger log = LoggerFactory.getLogger(ContractCallbackServiceImpl.class);

    @Resource
    private CorpVerifyService corpVerifyService;
    @Resource
    private CustomerVerifyService customerVerifyService;
    @Resource
    private ContractService contractService;

    /**
     * 电子签回调处理
     *
     * @param reqDto
     */
    @Override
    public void handleCallback(ContractCallbackReqDto reqDto) {
        log.info("handleCallback,reqDto:{}, msgType:{}", reqDto, reqDto.getType());

        reqDto.validateParams();
        // Types without a case fall to the empty default and are ignored without error.
        switch (reqDto.getCallbackMsgTypeEnum()) {
            case VERIFY: handleVerifyCallbackMsg(reqDto.getData());
                break;
            case CONTRACT_SIGN: contractService.handleSignCallbackMsg(reqDto.getData());
                break;
            case CONTRACT_AUTO_SIGN: corpVerifyService.handleContractAutoSignMsg(reqDto.getData());
                break;
            default:
        }
    }

    private void handleVerifyCallbackMsg(String data) {
        // validateParams runs after parsing, so the data must already be JSON that maps onto
        // VerifyMsg.
        VerifyMsg verifyMsg = JSONObject.parseObject(data, VerifyMsg.class);
        verifyMsg.validateParams();

        AuthenticationTypeEnum authenticationTypeEnum = AuthenticationTypeEnum.get(verifyMsg.getAuthenticationType());
        // Anything other than CORP, including a null result from get, is handled as a customer
        // verification.
        if (AuthenticationTypeEnum.CORP == authenticationTypeEnum) {
            corpVerifyService.handleCorpVerifyMsg(verifyMsg);
        } else {
            customerVerifyService.handleCustomVerifyMsg(verifyMsg);
        }
    }
}
