/*
 * Declares company verification: registering, reading its status, fetching the auto-sign
 * authorization and seal-free signing URLs, and handling the verification and auto-sign callbacks.
 */
package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.VerifyMsg;
import cn.mirevo.scrm.contract.dto.resp.AutoSignAuthorizeRespDto;
import cn.mirevo.scrm.contract.dto.resp.CorpVerifyRespDto;

public interface CorpVerifyService {
    CorpVerifyRespDto register();

    CorpVerifyRespDto detail();

    AutoSignAuthorizeRespDto getAutoSignAuthorizeUrl();

    /**
     * Returns a bare String, whereas the auto-sign URL comes wrapped in AutoSignAuthorizeRespDto.
     */
    String getSealFreeSignUrl();

    // 实名认证回调
    void handleCorpVerifyMsg(VerifyMsg verifyMsg);

    // 自动签授权回调
    void handleContractAutoSignMsg(String bizContent);

}
