/*
 * Declares saving a company through one add-or-modify request and reading company details back as
 * a list.
 */
package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.req.CompanyAddOrModReqDto;
import cn.mirevo.scrm.contract.dto.resp.CompanyRespDto;

import java.util.List;

public interface CompanyService {
    void addOrMod(CompanyAddOrModReqDto addOrModReqDto);

    List<CompanyRespDto> detail();
}
