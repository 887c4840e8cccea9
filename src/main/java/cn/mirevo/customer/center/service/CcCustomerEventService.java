/*
 * Records behaviour events; a page visit's timing can be updated afterwards by its access number.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CustomerEventReq;

/**
 * 客户中心：客户行为事件
 */
public interface CcCustomerEventService {

    void add(CustomerEventReq req);

    /**
     * 按访问记录id(accessNum)更新页面访问的时长与浏览比例
     */
    void updateVisitPage(CustomerEventReq req);
}
