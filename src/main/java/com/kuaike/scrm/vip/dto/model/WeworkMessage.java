package com.kuaike.scrm.vip.dto.model;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * A message of a hosted account's chat as the device platform reports it (conType 0: a person, 1: a group);
 * contentBase64 holds the protobuf payload of the contentType.
 */
@Data
public class WeworkMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String requestId;
    private String uniqueId;
    private String msgId;
    private String appInfo;
    private String corpId;
    private String weworkId;
    private Integer conType;
    private String conId;
    private String owner;
    private Integer externalFlag;
    private String senderId;
    private String senderName;
    private Date sendTime;
    private Integer isSend;
    private Integer contentType;
    private String content;
    private String contentBase64;
    private String fileUrl;
    private String fileName;
    private String transcodeFileUrl;
    private Integer fileStatus;
    private Integer isRevoke;
    private String quoteMsgRequestId;
    private WeworkMessage quoteWeworkMessage;
}
