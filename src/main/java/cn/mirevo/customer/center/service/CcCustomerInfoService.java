/*
 * Reads one customer's detail by business and number, and replaces its mobiles.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;

/**
 * 客户中心：客户信息与手机号
 */
public interface CcCustomerInfoService {

    CustomerDetailResp queryCustomerDetail(Long bizId, String customerNum);

    void modCustomerMobiles(ModMobileReq req);
}
