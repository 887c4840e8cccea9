package cn.mirevo.scrm.contract.dto.resp;

import lombok.Data;

/**
 * Row of CustomFieldService.list, which has no implementation in the tree.
 */
@Data
public class CustomFieldRespDto {
}
