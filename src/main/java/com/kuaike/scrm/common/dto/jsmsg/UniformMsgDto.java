package com.kuaike.scrm.common.dto.jsmsg;

import lombok.Data;

import java.io.Serializable;

/**
 * A message to send in the form the pages edit it; msgType is a JsMsgType value.
 */
@Data
public class UniformMsgDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer msgType;
    private String content;
    private String quoteMsgRequestId;
    private FileDto file;
    private JsNewsDto news;
    private Object miniprogram;
}
