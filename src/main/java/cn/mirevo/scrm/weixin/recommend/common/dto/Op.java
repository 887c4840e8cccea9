/*
 * One operation on a node: the id of its op configuration and its own context fields.
 */
package cn.mirevo.scrm.weixin.recommend.common.dto;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class Op implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Looked up in the OpConf map when the graph is drawn, to show that config's remark.
     */
    private Integer confId;
    private Map<String, String> context;
}
