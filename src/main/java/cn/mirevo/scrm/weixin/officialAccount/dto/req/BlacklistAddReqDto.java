/*
 * Request to blacklist one fan of an official account, given by appId and openId, with the chosen
 * ban-reason ids.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 拉黑粉丝
 */
@Data
public class BlacklistAddReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String openId;

    /**
     * 拉黑原因id
     */
    private List<Long> blackReasonIds;
}
