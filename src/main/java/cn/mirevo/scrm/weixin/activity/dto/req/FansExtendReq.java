/*
 * A serializable Lombok bean of the recipient details a fan submits, tied to an activity by actiId
 * and to an account by appId.
 */
package cn.mirevo.scrm.weixin.activity.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 粉丝在地址页提交的收件信息; code is the OAuth code the page got
 */
@Data
public class FansExtendReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long actiId;

    private String appId;

    private String code;

    private String openId;

    private String name;

    private String mobile;

    private String province;

    private String city;

    private String address;
}
