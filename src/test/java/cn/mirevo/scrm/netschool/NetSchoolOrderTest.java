package cn.mirevo.scrm.netschool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.mirevo.crm.common.service.dto.req.CrmLeadsReq;
import cn.mirevo.crm.common.service.standin.CrmLeadsServiceStandIn;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderSkuListReq;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.service.standin.CustomerCenterStandIn;
import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.scrm.WeworkTest;
import cn.mirevo.scrm.netschool.service.NetSchoolOrderService;

import com.kuaike.scrm.system.dto.request.AddNetSchoolOrderReq;
import com.kuaike.scrm.system.dto.request.AddNetSchoolRefundOrderReq;
import com.kuaike.scrm.system.service.standin.ScrmNetSchoolServiceStandIn;
import com.kuaike.scrm.wework.contact.dto.CustomerOrderDto;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class NetSchoolOrderTest extends WeworkTest {

    @Autowired
    private NetSchoolOrderService netSchoolOrderService;
    @Autowired
    private CustomerCenterStandIn customerCenter;
    @Autowired
    private CrmLeadsServiceStandIn crm;
    @Autowired
    private ScrmNetSchoolServiceStandIn netSchool;

    /**
     * Taking nanoTime modulo one billion keeps the id to at most nine digits while still varying
     * between test instances. It is the suffix in every key the assertions look up.
     */
    private final long bizId = System.nanoTime() % 1_000_000_000L;

    /**
     * The first argument goes to orderNum, which the tests fill with the pay_trade_num of a
     * pay_record ("T…"). bizOrderNum carries the order number ("SO…") and bizRefundNum the refund
     * number, which is null for plain orders.
     */
    private PayMessageDto message(String orderNum, String orderNo, String refundNum) {
        PayMessageDto dto = new PayMessageDto();
        dto.setOrderNum(orderNum);
        dto.setBizOrderNum(orderNo);
        dto.setBizRefundNum(refundNum);
        return dto;
    }

    @Test
    void paidOrderAndRefundPushed() {
        // The salesperson's net_school_user_id 300 is what the push reports as userId, because
        // order 1's createBy points at this user.
        jdbc.update("insert into user(name, net_school_user_id) values ('销售', 300)");
        // max(id) picks up the row just inserted, since the insert does not return its key.
        Long userId = jdbc.queryForObject("select max(id) from user", Long.class);
        // The assertion below expects shopId 1024, the part of out_product_id after the
        // underscore, for a source-2 product.
        jdbc.update("insert into shop_spu(product_id, out_product_id, source, spu_body, net_school_id) "
                + "values (?, '1_1024', 2, '{}', 55)", "SKU" + bizId);
        jdbc.update("insert into shop_sku(product_id, source) values (?, 2)", "SKU" + bizId);
        // Order 1 is PAID and order 2 is UNPAID, so one loop sets up both the pushed case and the
        // skipped case.
        for (int i = 1; i <= 2; i++) {
            jdbc.update("insert into pay_order(biz_id, order_num, pay_status) values (?, ?, ?)", bizId, "SO" + bizId + i,
                    i == 1 ? PayStatusEnum.PAID.getValue() : PayStatusEnum.UNPAID.getValue());
            jdbc.update("insert into pay_record(biz_id, corp_id, order_num, pay_trade_num, pay_channel_type, "
                    + "update_time) values (?, ?, ?, ?, 4, now())", bizId, corpId, "SO" + bizId + i, "T" + bizId + i);
            OrderListResp order = new OrderListResp();
            order.setBizId(bizId);
            order.setOrderNo("SO" + bizId + i);
            // The mobiles come out as 13800000001 and 13800000002, and only the first matches the
            // CRM lead added below.
            order.setCustomerMobile("1380000000" + i);
            // The amount is in cents: 1999 becomes the pushed paidPrice 19 through whole-unit
            // truncation, which the assertion checks.
            order.setPaidAmount(1999L);
            order.setOrderTime(new Date());
            order.setCreateBy(userId);
            OrderSkuResp sku = new OrderSkuResp();
            sku.setSkuNo("SKU" + bizId);
            order.setSkuList(List.of(sku));
            customerCenter.getOrders().put(order.getOrderNo(), order);
        }
        // The lead shares order 1's mobile, so the push can find it and send its num as scrmId.
        CrmLeadsReq lead = new CrmLeadsReq();
        lead.setCorpId(corpId);
        lead.setMobile("13800000001");
        crm.addLeads(lead);

        netSchoolOrderService.pushOrderToNetSchool(message("T" + bizId + 1, "SO" + bizId + 1, null));
        netSchoolOrderService.pushOrderToNetSchool(message("T" + bizId + 2, "SO" + bizId + 2, null));
        AddNetSchoolOrderReq pushed = netSchool.getOrders().get(bizId + "|SO" + bizId + 1);
        assertEquals(1024L, pushed.getShopId());
        assertEquals(19L, pushed.getPaidPrice());
        // Pay channel type 4 from the pay_record arrives as payType 1 in the pushed request.
        assertEquals(1, pushed.getPayType());
        assertEquals("300", pushed.getUserId());
        assertEquals(crm.getLeads(infoOf(lead)).getNum(), pushed.getScrmId());
        assertFalse(netSchool.getOrders().containsKey(bizId + "|SO" + bizId + 2), "unpaid order is not pushed");

        // The refund splits into 1000 online plus 500 offline, and the pushed refundAmount is
        // their sum, 1500.
        jdbc.update("insert into pay_refund_record(biz_id, refund_num, refund_status, refund_amount, "
                + "offline_refund_amount, refund_type, create_by, update_time, order_num) values (?, ?, ?, 1000, 500, 1, ?, now(), ?)",
                bizId, "R" + bizId, RefundStatusEnum.REFUNDED.getValue(), userId, "SO" + bizId + 1);
        RefundOrderListResp refundOrder = new RefundOrderListResp();
        refundOrder.setBizId(bizId);
        refundOrder.setRefundNo("R" + bizId);
        refundOrder.setReason("课程冲突");
        // The reason is only in the customer-center refund order, so it reaching the push shows
        // that the service reads it from there.
        customerCenter.getRefundOrders().add(refundOrder);
        // No pay trade number is passed; the refund is found by its order and refund numbers.
        netSchoolOrderService.pushRefundOrderToNetSchool(message(null, "SO" + bizId + 1, "R" + bizId));
        AddNetSchoolRefundOrderReq refund = netSchool.getRefunds().get(bizId + "|R" + bizId);
        assertEquals(1500L, refund.getRefundAmount());
        assertEquals("课程冲突", refund.getReason());
    }

    @Test
    void batchPushesOnlyPaidStatuses() throws Exception {
        // This source-1 SPU has an empty out_product_id and takes its goods name from the JSON
        // title in spu_body.
        jdbc.update("insert into shop_spu(product_id, out_product_id, source, spu_body, net_school_id) "
                + "values (?, '', 1, '{\"title\":\"资料包\"}', 55)", "GOODS" + bizId);
        CustomerOrderDto paid = orderDto("A", 3);
        CustomerOrderDto waiting = orderDto("B", 0);
        // The unpaid order comes first in the list, so skipping it has to depend on status rather
        // than on position.
        netSchoolOrderService.batchPushOrderToNetSchool(List.of(waiting, paid));
        // The batch call's result is polled until order A's key appears, so the assertions never
        // read a missing entry.
        await(() -> netSchool.getOrders().containsKey(bizId + "|A" + bizId));
        AddNetSchoolOrderReq pushed = netSchool.getOrders().get(bizId + "|A" + bizId);
        assertEquals("资料包", pushed.getGoodsName());
        // payAmount 3000 on the order record gives paidPrice 30, the same divide-by-100 as the
        // single push.
        assertEquals(30L, pushed.getPaidPrice());
        assertEquals(8, pushed.getPayType());
        assertFalse(netSchool.getOrders().containsKey(bizId + "|B" + bizId));
    }

    /**
     * The helper builds an order numbered prefix+bizId with one SKU pointing at the GOODS product
     * and one pay record of 3000. Only status differs between callers: 3 is pushed and 0 is not.
     */
    private CustomerOrderDto orderDto(String prefix, int status) {
        CustomerOrderDto dto = new CustomerOrderDto();
        dto.setBizId(bizId);
        dto.setCorpId(corpId);
        dto.setOrderNo(prefix + bizId);
        dto.setOrderStatus(status);
        dto.setCustomerMobile("13900000000");
        OrderSkuListReq sku = new OrderSkuListReq();
        sku.setSkuNo("GOODS" + bizId);
        dto.setOrderSkuListReqs(List.of(sku));
        OrderRecordReq record = new OrderRecordReq();
        record.setPayAmount(3000L);
        dto.setOrderRecordReqs(List.of(record));
        return dto;
    }

    /**
     * The helper rebuilds the lookup request from the lead's corp and mobile, so the stored lead,
     * and with it the num expected as scrmId, can be fetched back.
     */
    private static cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq infoOf(CrmLeadsReq lead) {
        cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq req = new cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq();
        req.setCorpId(lead.getCorpId());
        req.setMobile(lead.getMobile());
        return req;
    }
}
