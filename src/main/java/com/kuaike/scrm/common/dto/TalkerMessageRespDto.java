package com.kuaike.scrm.common.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * One message of a chat as the pages show it; message is the WeChat Work chat message as a map.
 */
@Data
public class TalkerMessageRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String msgId;
    private String senderId;
    private String senderName;
    private String sendOriginName;
    private String avatar;
    private String sendNum;
    private String requestId;
    private Date msgTime;
    private Integer fileStatus;
    private Map<String, Object> message;
    private Integer isSend;
    private TalkerMessageRespDto quoteMsgRespDto;
}
