/*
 * A node of a behaviour graph: its id, the ops it runs, when it was activated, and a status.
 */
package cn.mirevo.scrm.weixin.recommend.common.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class Node implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * getNode returns the first node with a given id, so ids should be unique within one graph.
     */
    private Integer id;
    private List<Op> ops;
    private Date activationTime;
    private Integer status;
}
