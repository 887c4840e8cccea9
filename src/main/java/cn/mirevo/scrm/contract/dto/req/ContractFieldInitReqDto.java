package cn.mirevo.scrm.contract.dto.req;

import lombok.Data;

/**
 * Request of CustomFieldService.init, which has no implementation in the tree.
 */
@Data
public class ContractFieldInitReqDto {
}
