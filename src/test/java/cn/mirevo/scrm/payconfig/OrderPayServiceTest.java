package cn.mirevo.scrm.payconfig;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.scrm.payconfig.dto.req.OrderStatusReq;
import cn.mirevo.scrm.payconfig.dto.resp.OrderPayResp;
import cn.mirevo.scrm.payconfig.dto.resp.OrderStatusResp;

import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.payorder.entity.PayOrder;
import com.kuaike.scrm.dal.payorder.mapper.PayOrderMapper;

import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class OrderPayServiceTest extends PaymentTestBase {

    @Autowired
    private PayOrderMapper payOrderMapper;

    @Value("${kafka.topic.pay_order_change}")
    private String topic;

    @Value("${spring.kafka.bootstrap-servers}")
    private String kafka;

    @BeforeEach
    void open() {
        openPay();
    }

    @Test
    void payInPartsThenInFull() throws Exception {
        String orderNo = newOrder(100);
        // The first payment is 40 of a total of 100, and its jump URL carries the new pay record's
        // order number.
        OrderPayResp first = pay(orderNo, 100, 40);
        assertThat(first.getJumpUrl()).contains(first.getOrderNum());
        // Asking again for the same amount while it is unpaid returns the same pending record
        // instead of opening a second one.
        assertThat(pay(orderNo, 100, 40).getOrderNum()).isEqualTo(first.getOrderNum());

        OrderStatusReq statusReq = new OrderStatusReq();
        statusReq.setOrderNo(orderNo);
        OrderStatusResp status = orderPayService.orderStatus(statusReq);
        assertThat(status.getOrderStatus()).isEqualTo("WAIT_PAY");
        assertThat(status.getHaveNotPayOrder()).isTrue();
        // The remaining amount is 100 − 40 = 60, still waiting on the unpaid record.
        assertThat(status.getRemainPayAmount()).isEqualTo(60L);

        payCentre.markPaid(first.getOrderNum());
        deliver();
        PayOrder payOrder = payOrderMapper.queryByOrderNo(orderNo);
        assertThat(payOrder.getPayAmount()).isEqualTo(40L);
        assertThat(payOrder.getPayStatus()).isEqualTo(PayStatusEnum.PART_PAID.getValue());
        // The order centre holds the amount scaled by 100: 40 locally becomes 4000 there.
        assertThat(orderCentre.order(orderNo).getPaidAmount()).isEqualTo(4000L);

        // Once a payment exists, a request with a different total (200 instead of 100) is refused.
        assertThatThrownBy(() -> pay(orderNo, 200, 60)).hasMessageContaining("总金额不能修改");
        payCentre.markPaid(pay(orderNo, 100, 60).getOrderNum());
        deliver();
        assertThat(payOrderMapper.queryByOrderNo(orderNo).getPayStatus()).isEqualTo(PayStatusEnum.PAID.getValue());
        assertThat(orderPayService.orderStatus(statusReq).getOrderStatus()).isEqualTo("PAID");
        // Any further payment on a fully paid order is refused.
        assertThatThrownBy(() -> pay(orderNo, 100, 10)).isInstanceOf(BusinessException.class)
                .hasMessage("订单已付款完毕");
        // One change message comes from the part payment and one from the payment that completed
        // the order.
        assertThat(changeMessagesOf(orderNo)).isEqualTo(2);
    }

    @Test
    void unpaidPaymentsTimeOutAfter31Minutes() {
        String orderNo = newOrder(100);
        OrderPayResp first = pay(orderNo, 100, 100);
        assertThat(orderCentre.order(orderNo).getPayRecords()).hasSize(1);
        // A sweep right after creation leaves the record open, so the next request reuses it.
        orderPayService.handleOrderPayTimeout();
        assertThat(pay(orderNo, 100, 100).getOrderNum()).isEqualTo(first.getOrderNum());

        // Backdating the record by 32 minutes puts it past the 31-minute limit this test is named
        // for.
        jdbc.update("update pay_record set create_time = now() - interval 32 minute where order_num = ?", orderNo);
        orderPayService.handleOrderPayTimeout();
        assertThat(jdbc.queryForObject("select status from pay_record where order_num = ?", Integer.class, orderNo))
                .isEqualTo(PayStatusEnum.TIMEOUT.getValue());
        assertThat(orderCentre.order(orderNo).getPayRecords().get(0).getPayStatus())
                .isEqualTo(PayStatusEnum.TIMEOUT.getValue());
        // After the timeout, a new request opens a fresh pay record.
        assertThat(pay(orderNo, 100, 100).getOrderNum()).isNotEqualTo(first.getOrderNum());
    }

    /**
     * A new consumer group per call, read from the earliest offset, sees every message on the
     * topic. Reading stops after two matches or 20 seconds, and a message counts when its JSON
     * contains this orderNum.
     */
    private int changeMessagesOf(String orderNo) {
        Properties props = new Properties();
        props.put("bootstrap.servers", kafka);
        props.put("group.id", "test" + System.nanoTime());
        props.put("auto.offset.reset", "earliest");
        int count = 0;
        try (KafkaConsumer<String, String> consumer =
                new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(Collections.singletonList(topic));
            long end = System.currentTimeMillis() + 20000;
            while (count < 2 && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    if (record.value().contains("\"orderNum\":\"" + orderNo + "\"")) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
