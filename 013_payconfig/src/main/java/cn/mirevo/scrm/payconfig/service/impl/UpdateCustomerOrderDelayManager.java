/*
 * Pushes a payment order and its payment record to the customer center, and retries failed pushes
 * through a Redisson delayed queue. dealPayOrder makes the attempt. When the attempt fails, it
 * counts failures per order number in Redis and offers the pair back to the delayed queue with a
 * five-second delay. A single consumer thread, started in init, takes each entry once its delay
 * expires and calls dealPayOrder again, so init must run before any retry is queued. destroy stops
 * that thread and tears down the delayed queue.
 */
package cn.mirevo.scrm.payconfig.service.impl;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PayOrderStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PlatformEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.scrm.payconfig.dto.OrderDelayDto;

import com.alibaba.fastjson.JSON;
import com.kuaike.scrm.dal.payorder.entity.PayOrder;
import com.kuaike.scrm.dal.payorder.entity.PayRecord;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.collections4.CollectionUtils;
import org.redisson.api.RBlockingQueue;
import org.redisson.api.RDelayedQueue;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class UpdateCustomerOrderDelayManager {
    private static final Logger log = LoggerFactory.getLogger(UpdateCustomerOrderDelayManager.class);

    /**
     * Loop flag for the consumer thread; destroy clears it so the loop ends instead of taking
     * another entry.
     */
    private final AtomicBoolean consumerThreadRun = new AtomicBoolean(true);
    private RDelayedQueue<OrderDelayDto> delayedQueue;
    private Thread consumerThread;

    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private RedissonClient redissonClient;
    @Autowired
    private CcCustomerOrderService ccCustomerOrderService;

    @PostConstruct
    public void init() {
        // Both queues are named after the OrderDelayDto class. Redisson moves each delayed entry
        // into this blocking queue once its delay has passed, and the consumer reads only from the
        // blocking queue.
        RBlockingQueue<OrderDelayDto> blockingFairQueue = redissonClient.getBlockingQueue(OrderDelayDto.class.getName());
        delayedQueue = redissonClient.getDelayedQueue(blockingFairQueue);
        consumerThread = new Thread(() -> {
            while (consumerThreadRun.get()) {
                try {
                    // Blocks until an entry whose delay has expired is available.
                    OrderDelayDto dto = blockingFairQueue.take();
                    log.info("take from delay queue: {}", JSON.toJSONString(dto));
                    this.dealPayOrder(dto.getPayOrder(), dto.getPayRecord());
                } catch (InterruptedException ex) {
                    log.error("take orderDelay dto failed", ex);
                    // Restores the interrupt flag so the loop condition can be rechecked; during
                    // shutdown destroy has already cleared consumerThreadRun.
                    Thread.currentThread().interrupt();
                } catch (RuntimeException ex) {
                    // Runtime failures are only logged so that one bad entry does not stop the
                    // consumer.
                    log.error("deal orderDelay dto failed", ex);
                }
            }
        });
        consumerThread.start();
        log.info("update customer order delay queue start");
    }

    @PreDestroy
    public void destroy() {
        // The flag is cleared before the interrupt, so the interrupted take is followed by a false
        // loop check.
        consumerThreadRun.getAndSet(false);
        if (consumerThread != null) {
            consumerThread.interrupt();
        }
        delayedQueue.destroy();
    }

    private void addQueue(OrderDelayDto dto, long delay, TimeUnit timeUnit) {
        delayedQueue.offer(dto, delay, timeUnit);
    }

    /**
     * Returns false only when the push throws or the order is not found, which makes the caller
     * retry. A null order or record returns true, so it is never retried.
     */
    private boolean updateCustomerCenterOrderStatus(PayOrder payOrder, PayRecord payRecord) {
        if (payOrder != null && payRecord != null) {
            try {
                SetOrderPayStatusReq req = new SetOrderPayStatusReq();
                req.setBizId(payOrder.getBizId());
                req.setOrderNo(payOrder.getOrderNum());
                // The amount is scaled by 100, so a payAmount of 12 is sent as 1200; the record
                // amount below uses the same scaling.
                req.setPaidAmount(Long.valueOf(payOrder.getPayAmount() * 100L));
                req.setPayStatus(payOrder.getPayStatus());
                // PAID maps to HAD_PAY and PART_PAID maps to PARTIAL_PAY; any other pay status
                // leaves the order status unset.
                if (PayStatusEnum.PAID.getValue() == req.getPayStatus()) {
                    req.setOrderStatus(PayOrderStatusEnum.HAD_PAY.getValue());
                } else if (PayStatusEnum.PART_PAID.getValue() == req.getPayStatus()) {
                    req.setOrderStatus(PayOrderStatusEnum.PARTIAL_PAY.getValue());
                }

                log.info("updateCustomerCenterOrderStatus set order pay status: {}", JSON.toJSONString(req));
                ccCustomerOrderService.setOrderPayStatus(req);
                QueryOrderListReq queryOrderListReq = new QueryOrderListReq();
                queryOrderListReq.setBizId(payOrder.getBizId());
                queryOrderListReq.setOrderNo(req.getOrderNo());
                // The order is looked up after its status is set because the pay record needs the
                // order's source.
                PageOrderListResp orderListResp = ccCustomerOrderService.orderList(queryOrderListReq);
                String source = "";
                if (Objects.isNull(orderListResp) || CollectionUtils.isEmpty(orderListResp.getList())) {
                    log.info("订单中心不存在该订单, orderNo={}", req.getOrderNo());
                    return false;
                }
                // Only the first matching order supplies the source.
                OrderListResp orderItem = orderListResp.getList().get(0);
                source = orderItem.getSource();

                OrderRecordReq recordReq = new OrderRecordReq();
                recordReq.setBizId(payOrder.getBizId());
                recordReq.setSource(source);
                recordReq.setOrderNo(payOrder.getOrderNum());
                recordReq.setEntry(Integer.valueOf(0));
                recordReq.setPayAmount(Long.valueOf(payRecord.getAmount() * 100L));
                recordReq.setPayNo(payRecord.getPayTradeNum());
                recordReq.setPayStatus(payRecord.getStatus());
                recordReq.setPayTime(payRecord.getUpdateTime());
                recordReq.setChannelType(payRecord.getPayChannelType());
                recordReq.setPlatformType(PlatformEnum.SCRM.getValue());

                log.info("updateCustomerCenterOrderStatus set order payRecord status: {}", JSON.toJSONString(recordReq));
                ccCustomerOrderService.addOrderPayRecord(recordReq);
                return true;
            } catch (Exception e) {
                log.error("update customer center order status error: {}", e);
                return false;
            }
        }
        log.warn("updateCustomerCenterOrderStatus payOrder or payRecord is null");
        return true;
    }

    public void dealPayOrder(PayOrder payOrder, PayRecord payRecord) {
        // payOrder must not be null, because its order number is read here before any null check.
        log.info("dealPayOrder orderNo={}", payOrder.getOrderNum());
        // 更新失败时延迟5s再次更新
        // 同一个orderNum重试4次后仍未更新成功，则丢弃该条订单并记录日志
        if (!updateCustomerCenterOrderStatus(payOrder, payRecord)) {
            // The counter is keyed by the bare order number and starts at 1 on the first failure.
            // The 120-second expiry is renewed on each failure, so it outlives the five-second
            // gaps between retries.
            Long count = this.redisTemplate.opsForValue().increment(payOrder.getOrderNum());
            redisTemplate.expire(payOrder.getOrderNum(), 120, TimeUnit.SECONDS);
            // Tracing the counts: failures 1 to 4 are requeued and the fifth is dropped, which
            // gives five attempts in all. A null count from Redis also requeues.
            if (count == null || count <= 4) {
                // 重试4次之前塞入延迟队列
                OrderDelayDto dto = new OrderDelayDto();
                dto.setPayOrder(payOrder);
                dto.setPayRecord(payRecord);
                this.addQueue(dto, 5, TimeUnit.SECONDS);
                log.info("update customer order put into delayQueue, orderNum={},第{}次", payOrder.getOrderNum(), count);
                return;
            }
            log.info("重试4次后未找到需要更新的customerOrder,orderNum={}, exit", payOrder.getOrderNum());
        }
    }

}
