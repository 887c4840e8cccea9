/*
 * Holds one employee's VIP state: ID, name, VIP-opened flag, status, expiry time and OAuth status.
 * Lombok @Data generates getters, setters, equals, hashCode and toString.
 */
package cn.mirevo.scrm.vip.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class UserVipStatusDto implements Serializable {

    /**
     * 员工id
     */
    private String weworkUserNum;
    /**
     * 员工名称
     */
    private String weworkUserName;
    /**
     * 是否开通vip
     */
    private Integer isOpenVip;
    /**
     * 状态
     */
    private Integer status;
    /**
     * 过期时间
     */
    private Date expireTime;
    /**
     * oauth状态
     */
    private Integer oauthStatus;
}
