/*
 * Declares initializing custom contract fields from a request and listing them as response DTOs
 * for a given query.
 */
package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.req.ContractFieldInitReqDto;
import cn.mirevo.scrm.contract.dto.req.CustomFieldReqDto;
import cn.mirevo.scrm.contract.dto.resp.CustomFieldRespDto;

import java.util.List;

public interface CustomFieldService {
    void init(ContractFieldInitReqDto reqDto);

    List<CustomFieldRespDto> list(CustomFieldReqDto reqDto);
}
