package cn.mirevo.scrm.contract.dto.req;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

/**
 * Names a contract (its row id) to remark or archive.
 */
@Data
public class ContractModReqDto {

    private Long id;

    private String remark;

    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(id), "合同id不能为空");
    }
}
