package cn.mirevo.scrm.weixin.sdk.entity.message.event.job;

import java.io.Serializable;

import lombok.Data;

/**
 * 群发结果事件 (MASSSENDJOBFINISH), pushed by WeChat to the account's callback
 */
@Data
public class MassSendJobFinishEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * the account's original id (gh_...)
     */
    private String toUserName;

    private String msgId;

    /**
     * "send success", "send fail" or "err(num)"
     */
    private String status;

    private Integer totalCount;

    private Integer filterCount;

    private Integer sentCount;

    private Integer errorCount;

    private CopyrightCheckResult copyrightCheckResult;
}
