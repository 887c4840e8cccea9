/*
 * Serializable data holder for one condition: a behavior configuration ID, a behavior ID and the
 * list of Expressions it carries.
 */
package cn.mirevo.scrm.weixin.recommend.common.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 一组条件
 */
@Data
public class Condition implements Serializable {


    private static final long serialVersionUID = 4436097531958470735L;
    /**
     * 行为配置代码
     */
    private int behaviorConfId;


    /**
     * 行为id
     */
    private long behaviorId;


    /**
     * 表达式
     */
    private List<Expression> exps;



}
