package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.req.CompanyAddOrModReqDto;
import cn.mirevo.scrm.contract.dto.resp.CompanyRespDto;

/**
 * <p>
 * 企业相关操作
 * </p>
 *
 */

public interface CompanyService {

    /**
     * 企业新增编辑
     * @param reqDto
     */
    void addOrMod(CompanyAddOrModReqDto reqDto);

    /**
     * 企业详情
     * @return
     */
    CompanyRespDto detail();
}
