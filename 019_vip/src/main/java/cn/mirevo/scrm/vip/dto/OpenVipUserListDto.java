/*
 * Holds one member row for the list response, with the digit id, online flag and error code hidden
 * from JSON output. Its natural ordering is ascending by last login time, so sorting a list puts
 * members who never logged in first, then the oldest logins.
 */
package cn.mirevo.scrm.vip.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>商学院企微身份列表返回数据</p >
 **/
@Data
public class OpenVipUserListDto implements Serializable, Comparable<OpenVipUserListDto>{

    /**
     * 成员的微信号
     */
    private String weworkUserNum;

    /**
     * weworkUserNum转成double数字后的值
     */
    @JsonIgnore
    private String weworkDigitId;

    /**
     * 用户头像
     */
    private String avatar;

    /**
     * 成员的企微名
     */
    private String weworkUserName;

    /**
     * 所属企业名
     */
    private String corpName;

    /**
     * 0-冻结 1-正常
     */
    private Integer status;

    /**
     * 是否在线 -1未知(基础版) 0-不在线 1-在线
     */
    @JsonIgnore
    private Integer online;

    /**
     * 在线错误码
     */
    @JsonIgnore
    private String vcode;

    /**
     * 最后登录时间
     */
    private Date lastLoginTime;

    /**
     * 到期时间
     */
    private Date endTime;

    /**
     * 授权态 0 未授权 1 已授权
     */
    private Integer oauthStatus;

    /**
     * 按最后登录时间排序, 没有登录时间的排在前面
     */
    @Override
    public int compareTo(OpenVipUserListDto o) {
        // When both times are set, plain Date order applies: an earlier login returns a negative
        // value and sorts first.
        if (null != o.lastLoginTime && null != this.lastLoginTime) {
            return this.lastLoginTime.compareTo(o.lastLoginTime);
        } else {
            // A missing time counts as earlier than any set time, and two missing times compare
            // equal.
            if (null != this.lastLoginTime) {
                return 1;
            } else if (null == o.lastLoginTime) {
                return 0;
            } else {
                return  -1;
            }
        }
    }
}
