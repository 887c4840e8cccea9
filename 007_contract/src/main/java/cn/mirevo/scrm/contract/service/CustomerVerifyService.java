/*
 * Declares one handler taking a VerifyMsg, the same message type CorpVerifyService uses for
 * company verification.
 */
package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.VerifyMsg;

/**
 * 实名认证service
 */
public interface CustomerVerifyService {

    void handleCustomVerifyMsg(VerifyMsg verifyMsg);

}
