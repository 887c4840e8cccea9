// Stand-in for the net school, another program of the larger system: an in-process bean keeping
// the orders and refunds pushed to it per biz (a refund must name an order it holds), and its copy
// of each SCRM user whose name or mobile changed.
package com.kuaike.scrm.system.service.standin;

import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.system.dto.request.AddNetSchoolOrderReq;
import com.kuaike.scrm.system.dto.request.AddNetSchoolRefundOrderReq;
import com.kuaike.scrm.system.service.ScrmNetSchoolService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Getter
@Component
public class ScrmNetSchoolServiceStandIn implements ScrmNetSchoolService {

    /** bizId|orderNo to the order pushed last under it. */
    private final Map<String, AddNetSchoolOrderReq> orders = new ConcurrentHashMap<>();
    /** bizId|refundNo to the refund. */
    private final Map<String, AddNetSchoolRefundOrderReq> refunds = new ConcurrentHashMap<>();
    /** User id to the user's name and mobile of the latest change. */
    private final Map<Long, User> users = new ConcurrentHashMap<>();

    @Override
    public void addNetSchoolOrder(Long bizId, AddNetSchoolOrderReq req, Long operatorId) {
        if (bizId == null || StringUtils.isAnyBlank(req.getOrderNo(), req.getMobile())) {
            throw new IllegalArgumentException("bizId, orderNo and mobile are required");
        }
        orders.put(bizId + "|" + req.getOrderNo(), req);
    }

    @Override
    public void addNetSchoolRefundOrder(Long bizId, AddNetSchoolRefundOrderReq req, Long operatorId) {
        if (!orders.containsKey(bizId + "|" + req.getOrderNo())) {
            throw new IllegalArgumentException("unknown order: " + req.getOrderNo());
        }
        refunds.put(bizId + "|" + req.getRefundNo(), req);
    }

    @Override
    public void afterModScrmUser(User user) {
        if (user == null || user.getId() == null) {
            throw new IllegalArgumentException("user id is required");
        }
        User copy = new User();
        copy.setId(user.getId());
        copy.setBizId(user.getBizId());
        copy.setNum(user.getNum());
        copy.setName(user.getName());
        copy.setMobile(user.getMobile());
        users.put(user.getId(), copy);
    }
}
