/*
 * Filter and paging request for listing contracts. validateParams must run before
 * convert2ContractQuery, because the conversion reads pageDto's number and size without null
 * checks and turns them into a ContractQuery scoped to a bizId, with an offset and a limit.
 */
package cn.mirevo.scrm.contract.dto.req;

import cn.mirevo.scrm.contract.enums.ContractStatusEnum;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.contract.dto.ContractQuery;

import java.util.Date;
import java.util.Objects;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class ContractListReqDto {
    /**
     * @see cn.mirevo.scrm.contract.enums.ContractStatusEnum
     */
    private Integer status;

    private Date createTimeBegin;

    private Date createTimeEnd;

    private String contractId;

    private String customerName;

    private PageDto pageDto;

    /**
     * Paging is required. Status is optional, but when it is given it must resolve to a
     * ContractStatusEnum constant, otherwise IllegalArgumentException is thrown.
     */
    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(pageDto), "分页对象不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageSize()), "分页大小不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageNum()), "分页页码不能为空");
        if (Objects.nonNull(status)){
            ContractStatusEnum contractStatusEnum = ContractStatusEnum.get(status);
            Preconditions.checkArgument(Objects.nonNull(contractStatusEnum), "请求参数不合法");
        }
    }

    /**
     * bizId comes from the caller, not from the request.
     */
    public ContractQuery convert2ContractQuery(Long bizId){
        ContractQuery contractQuery = new ContractQuery();
        BeanUtils.copyProperties(this, contractQuery);
        contractQuery.setBizId(bizId);
        // Page numbers start at 1: page 3 with size 20 gives offset 40 and limit 20.
        contractQuery.setOffset((pageDto.getPageNum()-1)* pageDto.getPageSize());
        contractQuery.setLimit(pageDto.getPageSize());
        return contractQuery;
    }

}
