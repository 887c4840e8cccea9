/*
 * Paging request for contract templates, filtered by type, name and usage. validateParams should
 * run first, because convert2TemplateQuery dereferences pageDto and takes the bizId from the
 * supplied CurrentUserInfo rather than from the request.
 */
package cn.mirevo.scrm.contract.dto.req;

import cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.dal.contract.dto.ContractTemplateQuery;

import java.util.Objects;

import lombok.Data;

@Data
public class ContractTemplateListReqDto {

    /**
     * 模板类型
     * @see cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum
     */
    private Integer templateType;

    private String templateName;

    private PageDto pageDto;

    private Integer usedType;

    public void validateParams() {
        // Template type is optional and is checked against ContractTemplateTypeEnum only when
        // present; a null is passed to the query as it is.
        if (Objects.nonNull(templateType)){
            ContractTemplateTypeEnum contractTemplateTypeEnum = ContractTemplateTypeEnum.get(templateType);
            Preconditions.checkArgument(Objects.nonNull(contractTemplateTypeEnum), "请求参数不合法");
        }
        Preconditions.checkArgument(Objects.nonNull(pageDto), "分页对象不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageNum()), "分页页码不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageSize()), "分页大小不能为空");
    }

    public ContractTemplateQuery convert2TemplateQuery(CurrentUserInfo userInfo){
        ContractTemplateQuery contractTemplateQuery = new ContractTemplateQuery();
        // Tenant scope comes from the supplied user info, not from the request fields.
        contractTemplateQuery.setBizId(userInfo.getBizId());
        contractTemplateQuery.setTemplateType(this.templateType);
        contractTemplateQuery.setTemplateName(this.templateName);
        // Pages start at 1: page 2 with size 10 yields offset 10 and limit 10.
        contractTemplateQuery.setOffset((pageDto.getPageNum()-1)* pageDto.getPageSize());
        contractTemplateQuery.setLimit(pageDto.getPageSize());
        contractTemplateQuery.setUsedType(this.usedType);
        return contractTemplateQuery;
    }
}
