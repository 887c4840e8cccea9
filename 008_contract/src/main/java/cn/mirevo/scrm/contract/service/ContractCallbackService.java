package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.ContractCallbackReqDto;

/**
 * <p>
 * 合同回调
 * </p>
 *
 */

public interface ContractCallbackService {

    /**
     * 电子签回调处理
     * @param reqDto
     */
    void handleCallback(ContractCallbackReqDto reqDto);
}
