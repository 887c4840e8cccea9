/*
 * Visit timing as two Dates, a Long stay time and an Integer finish percentage.
 */
package cn.mirevo.customer.center.dto.req.event;

import java.util.Date;

import lombok.Data;

/**
 * 访问时间与时长（毫秒）
 */
@Data
public class AccessInfo {

    private Date visitBeginTime;

    private Date visitEndTime;

    private Long stayTime;

    private Integer finishPercent;
}
