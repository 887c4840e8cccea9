package com.kuaike.scrm.dal.teladdfriend.dto;

import java.util.Date;
import lombok.Data;

/**
 * One attempt of a hosted account to add a number.
 */
@Data
public class VipAddFriendRecordDto {

    private String weworkUserNum;
    private String weworkUserName;
    private String mobile;
    private Integer flowStatus;
    private String recordMsg;
    private Date sendTime;
    private Date failTime;
    private Date createTime;
}
