/*
 * Checks a request that assigns a contract template and its parameters to an order, then stores
 * the chosen template's parameters as JSON. The caller must run validateParams before reading
 * jsonParam, because only that method fills it. The template name selects which one of the four
 * parameter objects must be present and valid; the other three are ignored.
 */
package cn.mirevo.scrm.contract.dto.req;

import cn.mirevo.scrm.contract.dto.CustomizedOneYearContractParam;
import cn.mirevo.scrm.contract.dto.CustomizedTwoYearContractParam;
import cn.mirevo.scrm.contract.dto.NormalClassContractParam;
import cn.mirevo.scrm.contract.dto.TempContractParam;
import cn.mirevo.scrm.contract.enums.ContractTemplateNameEnum;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 录入模板参数reqDto
 */
@Data
public class SetTemplateAndParamsReqDto {
    private String orderNo;

    /**
     * 合同模板id
     */
    private String templateId;
    
    /**
     * 合同模板名称
     */
    private String templateName;

    /**
     * 正价课合同参数
     */
    private NormalClassContractParam normalClassContractParam;

    /**
     * 临时合同参数
     */
    private TempContractParam tempContractParam;

    /**
     * 定制一年期合同参数
     */
    private CustomizedOneYearContractParam oneYearContractParam;

    /**
     * 定制两年期以上合同参数
     */
    private CustomizedTwoYearContractParam twoYearContractParam;
    
    /**
     * Not meant as input: validateParams overwrites it with the JSON of the parameter object that
     * matches templateName.
     */
    private String jsonParam;

    /**
     * 校验请求参数
     */
    public void validateParams(){
        // Blank means null, empty or whitespace only; each failed check throws
        // IllegalArgumentException with the given message, so later steps never run.
        Preconditions.checkArgument(StringUtils.isNotBlank(orderNo), "orderNo不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(templateId), "templateId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(templateName), "templateName不能为空");

        // The result is null-checked before the switch because switching on a null enum throws
        // NullPointerException instead of the clearer argument error.
        ContractTemplateNameEnum contractTemplateNameEnum = ContractTemplateNameEnum.get(templateName);
        Preconditions.checkArgument(Objects.nonNull(contractTemplateNameEnum), "合同模板名称不合法");
        // Each case requires its own parameter object, runs that object's own validation, then
        // serializes it, so jsonParam is written only after validation passes.
        switch (contractTemplateNameEnum){
            case NORMAL_CLASS_CONTRACT:
                Preconditions.checkArgument(Objects.nonNull(this.normalClassContractParam), templateName+"合同参数不能为空");
                this.normalClassContractParam.validateParams();
                this.jsonParam = JSONObject.toJSONString(this.normalClassContractParam);
                break;
            case TEMP_CONTRACT:
                Preconditions.checkArgument(Objects.nonNull(this.tempContractParam), templateName+"合同参数不能为空");
                this.tempContractParam.validateParams();
                this.jsonParam = JSONObject.toJSONString(this.tempContractParam);
                break;
            case CUSTOMIZED_ONE_YEAR_CONTRACT:
                Preconditions.checkArgument(Objects.nonNull(this.oneYearContractParam), templateName+"合同参数不能为空");
                this.oneYearContractParam.validateParams();
                this.jsonParam = JSONObject.toJSONString(this.oneYearContractParam);
                break;
            case CUSTOMIZED_TWO_YEAR_CONTRACT:
                Preconditions.checkArgument(Objects.nonNull(this.twoYearContractParam), templateName+"合同参数不能为空");
                this.twoYearContractParam.validateParams();
                this.jsonParam = JSONObject.toJSONString(this.twoYearContractParam);
                break;
            // Any other enum constant passes with no parameter check and leaves jsonParam
            // unchanged.
            default:
                break;
        }
    }
}
