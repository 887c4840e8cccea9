package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.VerifyMsg;
import cn.mirevo.scrm.contract.dto.resp.AutoSignAuthorizeRespDto;
import cn.mirevo.scrm.contract.dto.resp.CorpVerifyRespDto;

/**
 * <p>
 * 企业校验
 * </p>
 *
 */

public interface CorpVerifyService {

    /**
     * 企业认证登记
     * @return
     */
    CorpVerifyRespDto register();

    /**
     * 企业认证详情
     * @return
     */
    CorpVerifyRespDto detail();

    /**
     * 获取代为授权链接
     * @return
     */
    AutoSignAuthorizeRespDto getAutoSignAuthorizeUrl();

    /**
     * 企业代为授权回调处理
     * @param data
     */
    void handleContractAutoSignMsg(String data);

    /**
     * 处理企业认证回调消息
     * @param verifyMsg
     */
    void handleCorpVerifyMsg(VerifyMsg verifyMsg);


}
