/*
 * A serializable Lombok bean returning a fan's recipient details by openId, together with oddNo
 * and the str5 and str6 texts.
 */
package cn.mirevo.scrm.weixin.activity.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class FansExtendResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String openId;

    private String name;

    private String mobile;

    private String province;

    private String city;

    private String address;

    private String oddNo;

    private String str5;

    private String str6;
}
