/*
 * Reads a business's configured approval template by id, or configures one from a
 * TemplateDetailReq; both answer the stored record as TemplateConfigRespDto.
 */
package cn.mirevo.scrm.approval.serivce;

import cn.mirevo.scrm.approval.dto.TemplateConfigRespDto;
import cn.mirevo.scrm.approval.dto.TemplateDetailReq;

/**
 * 商户配置的企微审批模板
 */
public interface FlowTemplateDetailService {

    TemplateConfigRespDto getTemplate(Long bizId, String templateId);

    TemplateConfigRespDto setTemplate(TemplateDetailReq templateDetailReq);
}
