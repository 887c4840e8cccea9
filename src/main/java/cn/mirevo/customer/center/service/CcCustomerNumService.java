package cn.mirevo.customer.center.service;

import java.util.Collection;
import java.util.Map;

/**
 * The customer centre's customer numbers.
 */
public interface CcCustomerNumService {

    /** The customers with these phone numbers: customer number to phone number. */
    Map<String, String> batchGetContactCustomerNumByMobile(Long bizId, Collection<String> mobiles);

    /** The customers bound to these external contacts: contact id to customer number. */
    Map<String, String> butchGetCustomerNumByContactId(Long bizId, Collection<String> contactIds);
}
