/*
 * Declares the contract operations other modules call, each scoped by a business id: registering a
 * customer account, checking auto-sign authorisation and whether contracts are opened, reading
 * template keys, creating, abandoning and re-signing contracts, and reading the account balance.
 */
package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.req.ContractSignReqDto;
import com.kuaike.scrm.common.service.dto.req.CreateContractReqDto;
import com.kuaike.scrm.common.service.dto.resp.ContractRespDto;
import com.kuaike.scrm.common.service.dto.resp.ContractSignRespDto;

import java.util.Set;

/**
 * The e-contract engine other modules use.
 */
public interface ScrmContractService {

    String registerCustomerAccount(Long bizId, String corpId, String fddOpenId);

    boolean isCorpAutoSignAuthorized(Long bizId);

    Set<String> getTemplateKeys(Long bizId, String corpId, String templateId, Integer templateType);

    ContractRespDto createContract(CreateContractReqDto reqDto);

    void abandonContract(Long bizId, String contractId);

    ContractSignRespDto getContractSignUrl(ContractSignReqDto reqDto);

    boolean isOpenedContract(Long bizId);

    int getAccountRestMoney(Long bizId);
}
