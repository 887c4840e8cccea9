package com.kuaike.common.dto.resp;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * A node of the organisation tree.
 */
@Data
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    /**
     * 节点类型, 1-组织
     */
    private Integer type;

    /**
     * 本节点及其下级节点的id
     */
    private Set<Long> ids;
}
