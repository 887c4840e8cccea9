package com.kuaike.scrm.common.dto;

import com.kuaike.common.dto.resp.Node;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A role of the user with the organisation nodes it manages.
 */
@Data
public class UserRoleRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long roleId;

    /**
     * 管理的组织节点
     */
    private List<Node> manageNodes;
}
