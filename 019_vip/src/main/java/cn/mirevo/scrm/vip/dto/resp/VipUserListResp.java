/*
 * Mutable response row for one member. Lombok generates accessors, field-based equals and
 * hashCode, and toString, so adding a field also changes equality.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class VipUserListResp {

    private String weworkUserNum;

    private String avatar;

    private String weworkUserName;

    private String corpName;

    private Integer status;

    private Date lastLoginTime;

}
