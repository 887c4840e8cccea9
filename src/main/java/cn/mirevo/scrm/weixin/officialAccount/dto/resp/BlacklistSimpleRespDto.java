/*
 * Minimal blacklist entry: record id, nickname, and the fan's appId and openId.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class BlacklistSimpleRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String nickName;

    private String appId;

    private String openId;
}
