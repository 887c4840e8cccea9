package cn.mirevo.scrm.contract.dto.resp;

import lombok.Data;

/**
 * @description: 合同模板查询返回参数
 */
@Data
public class ContractTemplateRespDto {
    /**
     * 模板Id
     */
    private String templateId;

    /**
     * 模板类型
     */
    private Integer templateType;

    /**
     *  模板类型描述
     */
    private String templateTypeDesc;

    /**
     * 模板名称
     */
    private String templateName;

    /**
     * 模板地址
     */
    private String docUrl;
}
