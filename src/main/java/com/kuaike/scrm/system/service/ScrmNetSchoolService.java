package com.kuaike.scrm.system.service;

import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.system.dto.request.AddNetSchoolOrderReq;
import com.kuaike.scrm.system.dto.request.AddNetSchoolRefundOrderReq;

/**
 * 网校：接收 SCRM 的订单与退款，同步 SCRM 用户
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

    /**
     * SCRM用户姓名或手机号修改后，同步到网校
     */
    void afterModScrmUser(User user);
}
