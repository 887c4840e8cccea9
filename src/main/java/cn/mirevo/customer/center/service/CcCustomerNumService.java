package cn.mirevo.customer.center.service;

import java.util.List;
import java.util.Map;

/**
 * The customer centre's customer numbers (another program).
 */
public interface CcCustomerNumService {

    /** Customer number by mobile, for the mobiles that have one. */
    Map<String, String> batchGetCustomerNumByMobile(Long bizId, List<String> mobiles);
}
