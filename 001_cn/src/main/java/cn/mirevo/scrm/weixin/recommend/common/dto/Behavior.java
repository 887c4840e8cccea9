/*
 * Serializable Lombok data holder for one recorded behavior: its id, behavior configuration ID,
 * business id, corp and object identifiers, a string-to-string context map and the behavior time.
 */
package cn.mirevo.scrm.weixin.recommend.common.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * @description: 行为数据
 **/
@Data
public class Behavior implements Serializable {


    private static final long serialVersionUID = 2780586086453261860L;
    /**
     * 行为id
     */
    private long id;

    /**
     * 行为配置id
     */
    private Integer confId;

    private Long bizId;
    /**
     * corpId
     */
    private String corpId;
    /**
     * objectId
     */
    private String objectId;

    /**
     * Map<String,String>
     */
    private Map<String, String> context;

    /**
     * 行为时间
     */
    private Date behaviorTime;

}
