/*
 * Declares template management around a shared base request: detail, the online-edit URL and
 * deletion all take ContractTemplateBaseReqDto, while listing and adding use their own request
 * types.
 */
package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.req.ContractTemplateAddReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateBaseReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateListReqDto;
import cn.mirevo.scrm.contract.dto.resp.ContractTemplateRespDto;
import cn.mirevo.scrm.contract.dto.resp.GetOnlineEditUrlRespDto;

import java.util.List;

public interface ContractTemplateService {
    List<ContractTemplateRespDto> list(ContractTemplateListReqDto reqDto);

    void add(ContractTemplateAddReqDto reqDto);

    ContractTemplateRespDto detail(ContractTemplateBaseReqDto reqDto);

    /**
     * The URL comes wrapped in a response DTO rather than as a bare String.
     */
    GetOnlineEditUrlRespDto getOnlineEditUrl(ContractTemplateBaseReqDto reqDto);

    void del(ContractTemplateBaseReqDto reqDto);

    /**
     * Takes raw bizContent text, as ContractService.handleSignCallbackMsg does, so parsing it is
     * left to the implementation.
     */
    void updateTemplateList(String bizContent);
}
