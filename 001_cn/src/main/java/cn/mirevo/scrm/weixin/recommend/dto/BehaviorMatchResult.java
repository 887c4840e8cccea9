/*
 * Serializable holder pairing a from id and a to id with a Node; Lombok generates accessors.
 */
package cn.mirevo.scrm.weixin.recommend.dto;

import cn.mirevo.scrm.weixin.recommend.common.dto.Node;

import lombok.Data;

import java.io.Serializable;

@Data
public class BehaviorMatchResult implements Serializable {
    private static final long serialVersionUID = 1765889550510870826L;

    private int fromId;
    private int toId;
    private Node node;
}
