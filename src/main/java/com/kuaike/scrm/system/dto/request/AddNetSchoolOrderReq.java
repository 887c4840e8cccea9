/*
 * Lombok request body of one SCRM order pushed to the net school, carrying order, buyer, shipping,
 * payment, staff and service-period fields.
 */
package com.kuaike.scrm.system.dto.request;

import lombok.Data;

/**
 * 推送到网校的订单（金额单位：元，时间：秒）
 */
@Data
public class AddNetSchoolOrderReq {

    private String orderNo;

    private String mobile;

    private String address;

    private Integer payStatus;

    private Long shopId;

    private Integer shopType;

    private Boolean isScrmGoods;

    private String goodsName;

    private Long paidPrice;

    private String logisticMobile;

    private String logisticConsignee;

    private Integer payType;

    /**
     * Like paidAt, a count of seconds, so it must be multiplied by 1000 before building a
     * java.util.Date.
     */
    private Long createdAt;

    private Long paidAt;

    private String userId;

    private Integer scrmAdminId;

    private String nickname;

    private String schoolId;

    private String scrmId;

    private Integer serviceCycle;

    private Integer serviceCycleFree;

    private Long serviceCycleTime;

    private Long serviceCycleFreeTime;

    private String examType;

    private String specificExam;
}
