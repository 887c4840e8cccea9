package com.kuaike.scrm.common.service;

import java.util.Collection;
import java.util.Set;

/**
 * 组织机构树
 */
public interface NodeService {

    /**
     * The nodes and all nodes below them in the business's organization tree.
     */
    Set<Long> getPosterityIds(Collection<Long> nodeIds, Long bizId);
}
