/*
 * Declares two callback handlers; the second takes a client id and raw callback text and returns a
 * String.
 */
package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.ContractCallbackReqDto;

public interface ContractCallbackService {
    void handleCallback(ContractCallbackReqDto reqDto);

    // 法大大回调处理
    String handleFddCallback(String clientId, String callback);
}
