/*
 * Reads a business's organisation tree from the organization table. getPosterityIds walks the tree
 * level by level, with one query per level, to collect the given nodes and all their descendants.
 * getNodeMap builds one node per organisation, and each node's id set holds its own id plus the id
 * of every organisation below it.
 */
package com.kuaike.scrm.common.service.impl;

import com.kuaike.common.dto.resp.Node;
import com.kuaike.scrm.common.service.NodeService;
import com.kuaike.scrm.dal.system.entity.Organization;
import com.kuaike.scrm.dal.system.mapper.OrganizationMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class NodeServiceImpl implements NodeService {

    @Resource
    private OrganizationMapper organizationMapper;

    @Override
    public Set<Long> getPosterityIds(Collection<Long> nodeIds, Long bizId) {
        // The start nodes belong to the result. For start {1}, where 1 has children 2 and 3 and
        // node 2 has child 4, the levels are [2,3], then [4], then empty, giving {1,2,3,4}.
        Set<Long> result = new HashSet<>(nodeIds);
        Collection<Long> level = nodeIds;
        while (!level.isEmpty()) {
            List<Long> children = organizationMapper.selectIdsByParentIds(bizId, level);
            // Dropping ids already collected means a cycle or a repeated id cannot loop forever:
            // the walk stops as soon as a level adds nothing new.
            children.removeAll(result);
            result.addAll(children);
            level = children;
        }
        return result;
    }

    @Override
    public Map<Long, Node> getNodeMap(Long bizId) {
        Organization query = new Organization();
        query.setBizId(bizId);
        List<Organization> orgs = organizationMapper.select(query);
        Map<Long, Node> map = new HashMap<>();
        for (Organization org : orgs) {
            Node node = new Node();
            node.setId(org.getId());
            node.setName(org.getName());
            node.setType(1);
            node.setIds(new HashSet<>(Collections.singleton(org.getId())));
            map.put(org.getId(), node);
        }
        // each node's ids take in those of all nodes below it
        for (Organization org : orgs) {
            // Climbs from each organisation's parent and adds the organisation's id to every
            // ancestor; the climb stops at a parent id that is not in this business's map. For org
            // 4 under 2 under root 1, id 4 is added to the sets of 2 and 1.
            for (Long parentId = org.getParentId(); map.containsKey(parentId); parentId = parentOf(orgs, parentId)) {
                map.get(parentId).getIds().add(org.getId());
            }
        }
        return map;
    }

    private static Long parentOf(List<Organization> orgs, Long id) {
        // A linear scan of the list; an unknown id gives null, which the caller's containsKey
        // check treats as the end of the climb.
        return orgs.stream().filter(o -> o.getId().equals(id)).map(Organization::getParentId).findFirst().orElse(null);
    }
}
