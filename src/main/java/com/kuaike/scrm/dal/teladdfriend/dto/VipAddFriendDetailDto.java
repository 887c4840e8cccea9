/*
 * Represents one number of an add-friend task as the lists show it. It pairs the stored code
 * values status and addType with description fields, and nests each add attempt in records.
 */
package com.kuaike.scrm.dal.teladdfriend.dto;

import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * A number of an add-friend task as the lists show it.
 */
@Data
public class VipAddFriendDetailDto {

    private String detailNum;
    private String taskNum;
    private String taskName;
    private String tel;
    private String weworkUserNum;
    private String weworkUserName;
    private Integer status;
    private String statusDesc;
    private Integer addType;
    private String addTypeDesc;
    private String remark;
    private String friendRemark;
    private String contactId;
    private String tagIds;
    private List<String> tagIdList;
    private List<String> tagNames;
    private Date applyTime;
    private Date addTime;
    private Date createTime;
    /**
     * Holds VipAddFriendRecordDto entries, one for each attempt by a hosted account.
     */
    private List<VipAddFriendRecordDto> records;
}
