package cn.mirevo.scrm.vip.reply.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * The keyword of a reply; type is a KeywordMatchType value.
 */
@Data
public class AutoReplyWordDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String word;
    private Integer type;
}
