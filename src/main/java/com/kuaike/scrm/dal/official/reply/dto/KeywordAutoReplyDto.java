package com.kuaike.scrm.dal.official.reply.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A keyword auto-reply: the reply with its keyword row (wid).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class KeywordAutoReplyDto extends CommonAutoReplyDto {

    private Long wid;

    private String keyword;

    private Integer matchWay;

    private String question;
}
