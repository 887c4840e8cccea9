package com.kuaike.scrm.common.service.dto.req;

import com.kuaike.scrm.common.enums.OfficialMsgTypeEnum;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import lombok.Data;

/**
 * A business notice for the fans with the given unionIds. Which of the texts are used depends on
 * the message type.
 */
@Data
public class SendOfficialMsgReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;

    /**
     * 消息类型, see {@link OfficialMsgTypeEnum}
     */
    private Integer msgType;

    private List<String> unionIds;

    /**
     * 小程序appId; with pagePath the message opens the mini program, without it pagePath is a url
     */
    private String appId;

    private String pagePath;

    /**
     * 考试结果/考试内容
     */
    private String content;

    private String courseName;

    /**
     * 上课时间
     */
    private String classSchedule;

    /**
     * 上课地点
     */
    private String address;

    private String teacherName;

    private String studentName;

    private String orderNum;

    private String orderCreateTime;

    private String totalAmount;

    public void validateParams() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(OfficialMsgTypeEnum.get(msgType) != null, "消息类型不正确");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(unionIds), "unionIds不能为空");
    }
}
