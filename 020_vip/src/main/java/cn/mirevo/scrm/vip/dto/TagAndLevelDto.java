/*
 * Links a member's wechat id to one first-level customer tag and to a customer status given by its
 * id, value and description.
 */
package cn.mirevo.scrm.vip.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 群成员标签号客户状态层级dto
 *
 */
@Data
public class TagAndLevelDto implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable while fields stay compatible.
     */
    private static final long serialVersionUID = -5024243672451658555L;

    /**
     * 微信id
     */
    private String wechatId;

    /**
     * 一级标签id(客户标签id)
     */
    private String groupId;

    /**
     * 标签名称
     */
    private String groupName;

    /**
     * 客户状态id
     */
    private Long flowLevelId;

    /**
     * 客户状态值
     */
    private Integer flowLevel;

    /**
     * 客户状态描述
     */
    private String flowLevelDesc;

}
