/*
 * Holds one group member's profile: wechat id, alias, nickname, avatar, province and city, friend
 * remark and in-group nickname, plus flags for internal member, group owner and still-in-group.
 */
package cn.mirevo.scrm.vip.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over all eleven fields; the Integer
 * and Boolean flags stay null when unset.
 */
@Data
public class IdAndNameAvatarDto implements Serializable {

    private static final long serialVersionUID = -2285519171238364551L;


    /**
     * 微信id
     */
    private String memberWechatId;

    /**
     * 微信别名
     */
    private String memberWechatAlias;

    /**
     * 昵称
     */
    private String memberName;

    /**
     * 头像
     */
    private String memberAvatar;

    /**
     * 省份
     */
    private String memberProvince;

    /**
     * 城市
     */
    private String memberCity;

    /**
     * 好友备注
     */
    private String remark;

    /**
     * 群昵称
     */
    private String memberRemark;

    /**
     * 0为外部联系人 1为加群企业成员
     */
    private Integer interior;

    /**
     * 1为群主
     */
    private Integer isOwner;

    /**
     * 是否在群内
     */
    private Boolean online;
}
