/*
 * Names one bizId, the weworkIds to check and the OpType asked about; QueryRuleData holds the
 * per-account counts left.
 */
package cn.mirevo.link.service.request;

import cn.mirevo.link.common_dto.enums.OpType;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class QueryRuleRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;
    private List<String> weworkIds;
    private OpType opType;
}
