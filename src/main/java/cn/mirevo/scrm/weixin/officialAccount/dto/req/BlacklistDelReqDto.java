/*
 * Request to take one fan, given by appId and openId, off the blacklist.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 将粉丝移出黑名单
 */
@Data
public class BlacklistDelReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String openId;
}
