/*
 * Carries an auto-reply's relation type and reply type as stored integer codes, plus its question
 * text and ordered messages, alongside the inherited Operator fields.
 */
package cn.mirevo.scrm.vip.reply.dto;

import cn.mirevo.scrm.vip.reply.enums.AutoReplyRelationType;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyType;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An auto-reply as the pages edit it: the question (request) and the messages to send.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class LogicReplyDto extends Operator {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer relationType;
    private Integer replyType;
    private String request;
    private List<AutoReplyMessageDto> replyMessage;

    /**
     * The only constructor, so every instance starts with both codes set; a null argument throws
     * NullPointerException at getValue().
     */
    public LogicReplyDto(AutoReplyRelationType relationType, AutoReplyType replyType) {
        this.relationType = relationType.getValue();
        this.replyType = replyType.getValue();
    }
}
