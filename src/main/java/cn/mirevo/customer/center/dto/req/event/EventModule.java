/*
 * Lombok holder for a module: type code, name, number and plan type, plus channel and meeting ids
 * for live events.
 */
package cn.mirevo.customer.center.dto.req.event;

import lombok.Data;

/**
 * 事件所属的业务模块（营销计划、雷达、表单、直播）
 */
@Data
public class EventModule {

    private Integer type;

    private String name;

    private String num;

    private String planType;

    private Long channelId;

    private Long meetingId;

    private Integer meetingType;
}
