/*
 * Serializable container that gathers reply messages in the order they are added; Lombok generates
 * its accessors, equals and hashCode.
 */
package cn.mirevo.scrm.weixin.autoreply.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
public class AutoReplyMsgListDto implements Serializable {
    private static final long serialVersionUID = 5536543536886016169L;
    /**
     * Starts empty rather than null, so add works right after construction.
     */
    private List<AutoReplyMsgDto> replyMessage = new ArrayList<>();

    public void add(AutoReplyMsgDto autoReplyMsg) {
        replyMessage.add(autoReplyMsg);
    }
}
