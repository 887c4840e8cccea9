package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.req.ContractTemplateAddReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateBaseReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateListReqDto;
import cn.mirevo.scrm.contract.dto.resp.ContractTemplateRespDto;
import cn.mirevo.scrm.contract.dto.resp.GetOnlineEditUrlRespDto;

import java.util.List;

/**
 * <p>
 * 合同模版
 * </p>
 *
 */

public interface ContractTemplateService {

    /**
     * 合同模版列表
     * @param reqDto
     * @return
     */
    List<ContractTemplateRespDto> list(ContractTemplateListReqDto reqDto);

    /**
     * 增加合同模版
     * @param reqDto
     */
    void add(ContractTemplateAddReqDto reqDto);

    /**
     * 合同模版详情
     * @param reqDto
     * @return
     */
    ContractTemplateRespDto detail(ContractTemplateBaseReqDto reqDto);

    /**
     * 获取在线编辑链接
     * @param reqDto
     * @return
     */
    GetOnlineEditUrlRespDto getOnlineEditUrl(ContractTemplateBaseReqDto  reqDto);

    /**
     * 删除模版
     * @param reqDto
     */
    void del(ContractTemplateBaseReqDto  reqDto);
}
