package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;

import java.util.Collection;
import java.util.List;

/**
 * The customer centre's customers.
 */
public interface CcCustomerDetailService {

    List<CustomerDetailResp> queryCustomerDetails(Long bizId, Collection<String> customerNums);
}
