package com.kuaike.scrm.common.dto;

import java.util.List;
import lombok.Data;

/**
 * The messages of one conversation of a hosted account.
 */
@Data
public class MessageListRespDto {

    private String weworkId;
    private String weworkUserId;
    private String talkerId;
    private Integer talkerType;
    private List<TalkerMessageRespDto> talkerMsgList;
}
