package cn.mirevo.scrm.vip.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class UserVipStatusDto implements Serializable {
    /**
     * 微信号
     */
    private String weworkUserNum;

    /**
     * 企微昵称
     */
    private String weworkUserName;

    /**
     * 是否vip 0-不是vip 1-是vip
     */
    private Integer isOpenVip;

    /**
     * vip状态 -1 未开通 0 待生效 1 正常 2 过期
     */
    private Integer status;

    /**
     * vip过期时间
     */
    private Date expireTime;
}
