package cn.mirevo.scrm.weixin.autoreply.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * One message an auto-reply sends: its type (AutoReplyMessageType) and content (the text, the
 * material id, the NewsLink JSON or the campaign id).
 */
@Data
public class AutoReplyMsgDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    private String content;
}
