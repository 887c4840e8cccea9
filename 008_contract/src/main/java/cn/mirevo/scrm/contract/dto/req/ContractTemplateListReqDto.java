/*
 * Carries the optional filters and the paging for a contract template list request. validateParams
 * checks these inputs, and convert2TemplateQuery then turns them into a ContractTemplateQuery
 * scoped to the caller's business. Run validation first: the conversion dereferences pageDto and
 * unboxes its fields without checking them.
 */
package cn.mirevo.scrm.contract.dto.req;

import cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.dal.contract.dto.ContractTemplateQuery;

import java.util.Objects;

import lombok.Data;

/**
 * <p>
 * 合同模板列表请求参数类
 * </p >
 *
 */
@Data
public class ContractTemplateListReqDto {
    /**
     * 模板类型
     *
     * @see ContractTemplateTypeEnum
     */
    private Integer templateType;
    /**
     * 模板标题
     */
    private String templateName;
    /**
     * 分页参数
     */
    private PageDto pageDto;

    /**
     * 校验参数
     */
    public void validateParams() {
        // templateType is optional; only a supplied value must map to a known type.
        if (Objects.nonNull(templateType)) {
            final ContractTemplateTypeEnum contractTemplateTypeEnum =
                    ContractTemplateTypeEnum.get(templateType);
            Preconditions.checkArgument(Objects.nonNull(contractTemplateTypeEnum), "请求参数不合法");
        }
        // pageDto is checked before its getters are called, so a missing page object gets a
        // message instead of a NullPointerException.
        Preconditions.checkArgument(Objects.nonNull(pageDto), "分页对象不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageNum()), "分页页码不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageSize()), "分页大小不能为空");
    }

    /**
     * 将对象转为{@link ContractTemplateQuery}
     *
     * @param userInfo 当前用户信息
     * @return 合同模板查询条件
     */
    public ContractTemplateQuery convert2TemplateQuery(final CurrentUserInfo userInfo) {
        final ContractTemplateQuery contractTemplateQuery = new ContractTemplateQuery();
        // Results are scoped to the current user's bizId, so userInfo must be non-null.
        contractTemplateQuery.setBizId(userInfo.getBizId());
        contractTemplateQuery.setTemplateType(templateType);
        contractTemplateQuery.setTemplateName(templateName);
        // Converts a 1-based page number into a row offset: page 3 with size 20 gives (3 - 1) * 20
        // = 40, and page 1 gives 0.
        contractTemplateQuery.setOffset((pageDto.getPageNum() - 1) * pageDto.getPageSize());
        contractTemplateQuery.setLimit(pageDto.getPageSize());
        return contractTemplateQuery;
    }
}
