// Stand-in for the customer centre's order service (cn.mirevo.customer.center), another program of
// the larger system: a bean that keeps the orders put into it and the contract sign status the
// program reports for each.
package standin.customer;

import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.service.CcCustomerOrderService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
public class CcCustomerOrderStandIn implements CcCustomerOrderService {

    private final Map<String, CustomerOrderSimpleInfoResp> orders = new ConcurrentHashMap<>();
    private final Map<String, Long> orderBiz = new ConcurrentHashMap<>();
    private final Map<String, Integer> contractSignStatus = new ConcurrentHashMap<>();

    /** An order placed in the customer centre for a business. */
    public void putOrder(Long bizId, CustomerOrderSimpleInfoResp order) {
        orders.put(order.getOrderNo(), order);
        orderBiz.put(order.getOrderNo(), bizId);
    }

    public Integer contractSignStatus(String orderNo) {
        return contractSignStatus.get(orderNo);
    }

    @Override
    public CustomerOrderSimpleInfoResp queryOrderSimpleInfoByOrderNo(Long bizId, String orderNo) {
        return bizId != null && bizId.equals(orderBiz.get(orderNo)) ? orders.get(orderNo) : null;
    }

    @Override
    public void updateOrderContractSignStatus(String orderNo, Integer signStatus) {
        if (orders.containsKey(orderNo)) {
            contractSignStatus.put(orderNo, signStatus);
        }
    }
}
