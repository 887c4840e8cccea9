/*
 * Lombok data holder of a graph id with two instance-presence flags.
 */
package cn.mirevo.scrm.weixin.recommend.dto;

import lombok.Data;

@Data
public class GraphInstanceInfo {
    private Long graphId;
    private boolean havingInstance;
    private boolean havingActiveInstance;

}
