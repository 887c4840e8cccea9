package com.kuaike.scrm.common.service;

import com.kuaike.common.dto.resp.Node;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 组织机构树
 */
public interface NodeService {

    /**
     * The nodes and all nodes below them in the business's organization tree.
     */
    Set<Long> getPosterityIds(Collection<Long> nodeIds, Long bizId);

    /**
     * The business's organization nodes by id.
     */
    Map<Long, Node> getNodeMap(Long bizId);
}
