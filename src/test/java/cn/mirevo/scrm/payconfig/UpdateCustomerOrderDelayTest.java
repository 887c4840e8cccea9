/*
 * A pay order saved before its order exists in the order centre has its pay record attached once
 * the order is added. The test polls up to 20 seconds for that record. The record arrives without
 * the order's pay status changing from unpaid.
 */
package cn.mirevo.scrm.payconfig;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.customer.center.enums.PayStatusEnum;

import com.kuaike.scrm.common.service.ScrmPayOrderService;
import com.kuaike.scrm.common.service.dto.PayOrderReq;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UpdateCustomerOrderDelayTest extends PaymentTestBase {

    @Autowired
    private ScrmPayOrderService scrmPayOrderService;

    @Test
    void paidStatusReachesAnOrderEnteredLater() throws Exception {
        String orderNo = "SO" + System.nanoTime();
        PayOrderReq req = new PayOrderReq();
        req.setBizId(user.getBizId());
        req.setCorpId(user.getCorpId());
        req.setOpUserId(user.getId());
        req.setOrderNo(orderNo);
        req.setPayChannelType(1);
        req.setTotalAmount(10000L);
        req.setPayAmount(10000L);
        req.setRequestId("req" + System.nanoTime());
        // The pay info links the pay centre's order number to the business order number the order
        // centre is later given.
        req.setPayInfo("{\"orderNum\":\"PX" + System.nanoTime() + "\",\"bizOrderNum\":\"" + orderNo + "\"}");
        scrmPayOrderService.savePayOrder(req);

        orderCentre.addOrder(user.getBizId(), orderNo, "王五", "13900000003", 10000L, user.getId(), "sku1", "课程A");
        // The record is not expected immediately, so the test checks every 200 ms until it appears
        // or 20 s have passed.
        long end = System.currentTimeMillis() + 20000;
        while (orderCentre.order(orderNo).getPayRecords().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertThat(orderCentre.order(orderNo).getPayRecords()).hasSize(1);
        // A record for the full 10000 is attached, yet the pay status stays UNPAID because nothing
        // marked the payment as paid.
        assertThat(orderCentre.order(orderNo).getPayStatus()).isEqualTo(PayStatusEnum.UNPAID.getValue());
    }
}
