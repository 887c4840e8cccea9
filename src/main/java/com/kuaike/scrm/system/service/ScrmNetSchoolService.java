package com.kuaike.scrm.system.service;

import com.kuaike.scrm.system.dto.request.AddNetSchoolOrderReq;
import com.kuaike.scrm.system.dto.request.AddNetSchoolRefundOrderReq;

/**
 * 网校：接收 SCRM 的订单与退款
 */
public interface ScrmNetSchoolService {

    /**
     * @param operatorId 操作人，系统推送时为 null
     */
    void addNetSchoolOrder(Long bizId, AddNetSchoolOrderReq req, Long operatorId);

    /**
     * @param operatorId 操作人，系统推送时为 null
     */
    void addNetSchoolRefundOrder(Long bizId, AddNetSchoolRefundOrderReq req, Long operatorId);
}
