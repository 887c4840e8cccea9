package cn.mirevo.scrm.weixin.sdk.entity.message.event.job;

import java.io.Serializable;

import lombok.Data;

/**
 * 模板消息发送任务完成事件 (TEMPLATESENDJOBFINISH), pushed by WeChat to the account's callback
 */
@Data
public class TemplateSendJobFinishEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String toUserName;

    private String fromUserName;

    /**
     * 事件时间, seconds
     */
    private Long createTime;

    private String msgId;

    /**
     * success, failed:user block, failed: system failed
     */
    private String status;
}
