package com.kuaike.scrm.common.dto;

import com.kuaike.common.dto.resp.Node;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * A role of a user, with the organisation nodes it manages.
 */
@Data
public class UserRoleRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Node> manageNodes;
}
