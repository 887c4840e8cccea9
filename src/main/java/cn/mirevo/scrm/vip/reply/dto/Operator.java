package cn.mirevo.scrm.vip.reply.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Set;

/**
 * Who asks: the operator and the business, corp and organisation nodes they act in.
 */
@Data
public class Operator implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long operatorId;
    private Long bizId;
    private String corpId;
    private Long nodeId;
    private Set<Long> nodeIds;
}
