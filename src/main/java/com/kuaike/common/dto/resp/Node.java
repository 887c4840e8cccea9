package com.kuaike.common.dto.resp;

import lombok.Data;

import java.io.Serializable;

/**
 * A node of the organisation tree.
 */
@Data
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
}
