/*
 * Declares listing contracts, changing a contract's remark, archiving it, and handling a signing
 * callback that is passed in as a raw bizContent string.
 */
package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.req.ContractListReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractModReqDto;
import cn.mirevo.scrm.contract.dto.resp.ContractListRespDto;

import java.util.List;

public interface ContractService {
    List<ContractListRespDto> list(ContractListReqDto reqDto);

    void updateRemark(ContractModReqDto reqDto);

    void archive(ContractModReqDto reqDto);

    void handleSignCallbackMsg(String bizContent);
}
