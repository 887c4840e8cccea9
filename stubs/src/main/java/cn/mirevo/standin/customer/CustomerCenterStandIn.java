package cn.mirevo.standin.customer;

import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerNumService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the customer centre: the customers of each business (number, name, phone and the
 * external contact bound to it) as {@link #add} records them; the lookups answer from those.
 */
@Service
public class CustomerCenterStandIn implements CcCustomerNumService, CcCustomerDetailService {

    @AllArgsConstructor
    private static class Customer {
        Long bizId;
        String num;
        String name;
        String mobile;
        String contactId;
    }

    private final List<Customer> customers = new CopyOnWriteArrayList<>();

    public void add(Long bizId, String num, String name, String mobile, String contactId) {
        customers.add(new Customer(bizId, num, name, mobile, contactId));
    }

    @Override
    public Map<String, String> batchGetContactCustomerNumByMobile(Long bizId, Collection<String> mobiles) {
        Map<String, String> map = new HashMap<>();
        customers.stream().filter(c -> c.bizId.equals(bizId) && mobiles.contains(c.mobile)).forEach(c -> map.put(c.num, c.mobile));
        return map;
    }

    @Override
    public Map<String, String> butchGetCustomerNumByContactId(Long bizId, Collection<String> contactIds) {
        Map<String, String> map = new HashMap<>();
        customers.stream().filter(c -> c.bizId.equals(bizId) && contactIds.contains(c.contactId))
                .forEach(c -> map.put(c.contactId, c.num));
        return map;
    }

    @Override
    public List<CustomerDetailResp> queryCustomerDetails(Long bizId, Collection<String> customerNums) {
        List<CustomerDetailResp> result = new ArrayList<>();
        customers.stream().filter(c -> c.bizId.equals(bizId) && customerNums.contains(c.num)).forEach(c -> {
            CustomerDetailResp resp = new CustomerDetailResp();
            resp.setCustomerNum(c.num);
            resp.setName(c.name);
            result.add(resp);
        });
        return result;
    }
}
