/*
 * Lombok holder for one behaviour event: a header of type code, source, time, business and
 * customer, with an EventData body.
 */
package cn.mirevo.customer.center.dto.req;

import cn.mirevo.customer.center.dto.req.event.EventData;

import java.util.Date;

import lombok.Data;

/**
 * 客户行为事件（访问页面、观看直播 ...）
 */
@Data
public class CustomerEventReq {

    private Integer eventType;

    private String source;

    private Date eventTime;

    private Long bizId;

    private String customerNum;

    private EventData eventData;
}
