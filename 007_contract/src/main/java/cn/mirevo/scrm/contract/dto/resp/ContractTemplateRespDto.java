/*
 * Response describing a contract template: its id, name and document URL, plus two integer codes,
 * template type and usage mode, each paired with a text description field.
 */
package cn.mirevo.scrm.contract.dto.resp;

import lombok.Data;

@Data
public class ContractTemplateRespDto {
    /**
     *模板ID
     */
    private String templateId;

    /**
     *模板类型
     */
    private Integer templateType;

    /**
     * 模板类型描述
     */
    private String templateTypeDesc;

    /**
     *模板名称
     */
    private String templateName;

    /**
     *模板地址
     */
    private String docUrl;

    /**
     * 模板使用方式
     */
    private Integer usedType;

    /**
     * 模板使用方式描述
     */
    private String usedTypeDesc;



}
