package com.kuaike.scrm.common.service.impl;

import com.kuaike.scrm.common.service.NodeService;
import com.kuaike.scrm.dal.system.mapper.OrganizationMapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class NodeServiceImpl implements NodeService {

    @Resource
    private OrganizationMapper organizationMapper;

    @Override
    public Set<Long> getPosterityIds(Collection<Long> nodeIds, Long bizId) {
        Set<Long> result = new HashSet<>(nodeIds);
        Collection<Long> level = nodeIds;
        while (!level.isEmpty()) {
            List<Long> children = organizationMapper.selectIdsByParentIds(bizId, level);
            children.removeAll(result);
            result.addAll(children);
            level = children;
        }
        return result;
    }
}
