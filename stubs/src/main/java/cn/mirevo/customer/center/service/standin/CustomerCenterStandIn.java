// Stand-in for the customer centre, another program of the larger system: one in-process bean
// serving the customer-centre service calls this program makes (customer numbers, details,
// bindings, tags, stages, follow records, events, mobiles, orders with their payments, refunds and
// the contract sign status reported per order, and refund orders), keeping in memory what it is
// given and answering from it. Orders come in through addOrder / putOrder, which play the centre's
// own order entry.
package cn.mirevo.customer.center.service.standin;

import cn.mirevo.customer.center.dto.req.BatchSetBindingReq;
import cn.mirevo.customer.center.dto.req.BatchSetStageReq;
import cn.mirevo.customer.center.dto.req.BatchSetTagReq;
import cn.mirevo.customer.center.dto.req.CustomerBindReq;
import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.CustomerStageReq;
import cn.mirevo.customer.center.dto.req.CustomerTagReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.QueryRefundOrderListReq;
import cn.mirevo.customer.center.dto.req.SetTagReq;
import cn.mirevo.customer.center.dto.req.follow.FollowReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.RefundOrderReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderPayRecordResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.dto.resp.PageRefundOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerBindService;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.customer.center.service.CcCustomerFollowRecordService;
import cn.mirevo.customer.center.service.CcCustomerInfoService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.CcCustomerRefundOrderService;
import cn.mirevo.customer.center.service.CcCustomerStageService;
import cn.mirevo.customer.center.service.CcCustomerTagService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * A customer is known by a number, issued the first time any of its identities (WeChat Work
 * contact, mobile, official-account fan, union id, WeChat Work open id, H5 cookie) is seen in a
 * biz; later requests with that identity get the same number. Everything else is kept per number.
 */
@Getter
@Component
public class CustomerCenterStandIn implements CcCustomerNumService, CcCustomerDetailService, CcCustomerBindService,
        CcCustomerTagService, CcCustomerStageService, CcCustomerFollowRecordService, CcCustomerEventService,
        CcCustomerInfoService, CcCustomerOrderService, CcCustomerRefundOrderService {

    private final AtomicLong seq = new AtomicLong();
    /** bizId|identity to customer number. */
    private final Map<String, String> numbers = new ConcurrentHashMap<>();
    private final Map<String, CustomerDetailReq> details = new ConcurrentHashMap<>();
    /** number to employee number to the binding. */
    private final Map<String, Map<String, CustomerBindReq>> bindings = new ConcurrentHashMap<>();
    /** number to employee number ("" when none) to the tag ids. */
    private final Map<String, Map<String, List<String>>> tags = new ConcurrentHashMap<>();
    private final Map<String, CustomerStageReq> stages = new ConcurrentHashMap<>();
    /** number to its two mobiles. */
    private final Map<String, String[]> mobiles = new ConcurrentHashMap<>();
    private final List<FollowReq> follows = new CopyOnWriteArrayList<>();
    private final List<CustomerEventReq> events = new CopyOnWriteArrayList<>();
    /** order number to the order. */
    private final Map<String, OrderListResp> orders = new ConcurrentHashMap<>();
    /** refund number to the refund order set on an order. */
    private final Map<String, SetOrderRefundInfoReq> refunds = new ConcurrentHashMap<>();
    private final List<RefundOrderListResp> refundOrders = new CopyOnWriteArrayList<>();
    /** order number to the order's simple info and to its biz. */
    private final Map<String, CustomerOrderSimpleInfoResp> simpleOrders = new ConcurrentHashMap<>();
    private final Map<String, Long> orderBiz = new ConcurrentHashMap<>();
    private final Map<String, Integer> contractSignStatus = new ConcurrentHashMap<>();

    @Override
    public String getCustomerNumByWeworkContactId(Long bizId, String contactId, String unionId) {
        return number(bizId, "contact:" + contactId, StringUtils.isBlank(unionId) ? null : "union:" + unionId);
    }

    @Override
    public String getCustomerNumByMobile(Long bizId, String mobile) {
        return number(bizId, "mobile:" + mobile, null);
    }

    @Override
    public String getCustomerNumByOfficialFans(Long bizId, String appId, String openId, String unionId) {
        return number(bizId, "fans:" + appId + ":" + openId, StringUtils.isBlank(unionId) ? null : "union:" + unionId);
    }

    @Override
    public String getCustomerNumByWeworkOpenId(Long bizId, String openId) {
        return number(bizId, "openid:" + openId, null);
    }

    @Override
    public String getCustomerNumByH5Cookie(Long bizId, String uniqId) {
        return number(bizId, "h5:" + uniqId, null);
    }

    /** The contact and the open id name one customer from now on. */
    @Override
    public synchronized void bindContactIdAndOpenId(Long bizId, String contactId, String openId, Integer moduleType) {
        String num = number(bizId, "contact:" + contactId, null);
        numbers.put(bizId + "|openid:" + openId, num);
    }

    /** The number of an identity, or of the customer its union id names, or a new one. */
    private synchronized String number(Long bizId, String identity, String union) {
        if (bizId == null || identity.endsWith(":") || identity.endsWith(":null")) {
            throw new IllegalArgumentException("bizId and identity are required: " + identity);
        }
        String num = numbers.get(bizId + "|" + identity);
        if (num == null && union != null) {
            num = numbers.get(bizId + "|" + union);
        }
        if (num == null) {
            num = "C" + bizId + "-" + seq.incrementAndGet();
        }
        numbers.put(bizId + "|" + identity, num);
        if (union != null) {
            numbers.putIfAbsent(bizId + "|" + union, num);
        }
        return num;
    }

    private void known(String customerNum) {
        if (customerNum == null || !numbers.containsValue(customerNum)) {
            throw new IllegalArgumentException("unknown customer: " + customerNum);
        }
    }

    @Override
    public void addBatch(Long bizId, List<CustomerDetailReq> list) {
        list.forEach(d -> known(d.getCustomerNum()));
        list.forEach(d -> details.put(d.getCustomerNum(), d));
    }

    @Override
    public void batchSetBinding(BatchSetBindingReq req) {
        for (CustomerBindReq bind : req.getList()) {
            known(bind.getCustomerNum());
            bindings.computeIfAbsent(bind.getCustomerNum(), k -> new ConcurrentHashMap<>())
                    .put(Objects.toString(bind.getWeworkUserNum(), ""), bind);
        }
    }

    @Override
    public void batchSetTags(BatchSetTagReq req) {
        for (CustomerTagReq tag : req.getList()) {
            known(tag.getCustomerNum());
            tags.computeIfAbsent(tag.getCustomerNum(), k -> new ConcurrentHashMap<>())
                    .put(Objects.toString(tag.getWeworkUserNum(), ""), new ArrayList<>(tag.getTagIds()));
        }
    }

    @Override
    public void setTags(SetTagReq req) {
        known(req.getCustomerNum());
        tags.computeIfAbsent(req.getCustomerNum(), k -> new ConcurrentHashMap<>()).put("", new ArrayList<>(req.getTagIds()));
    }

    @Override
    public void modTags(Long bizId, String source, String customerNum, String weworkUserNum, List<String> addTagIds,
                        List<String> delTagIds) {
        known(customerNum);
        List<String> current = tags.computeIfAbsent(customerNum, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(Objects.toString(weworkUserNum, ""), k -> new ArrayList<>());
        synchronized (current) {
            current.removeAll(delTagIds);
            addTagIds.stream().filter(id -> !current.contains(id)).forEach(current::add);
        }
    }

    @Override
    public void batchSetStage(BatchSetStageReq req) {
        for (CustomerStageReq stage : req.getList()) {
            known(stage.getCustomerNum());
            stages.put(stage.getCustomerNum(), stage);
        }
    }

    @Override
    public void addBatch(Long bizId, String source, List<FollowReq> list) {
        list.forEach(f -> known(f.getCustomerNum()));
        follows.addAll(list);
    }

    @Override
    public void add(CustomerEventReq req) {
        known(req.getCustomerNum());
        events.add(req);
    }

    /** Sets the access info of the biz's visit with that access number; a visit not seen yet is kept as it comes. */
    @Override
    public void updateVisitPage(CustomerEventReq req) {
        String accessNum = req.getEventData().getAccessNum();
        CustomerEventReq visit = events.stream().filter(e -> Objects.equals(e.getBizId(), req.getBizId()))
                .filter(e -> Objects.equals(e.getEventType(), req.getEventType()))
                .filter(e -> e.getEventData() != null && Objects.equals(e.getEventData().getAccessNum(), accessNum))
                .findFirst().orElse(null);
        if (visit == null) {
            events.add(req);
        } else {
            visit.getEventData().setAccessInfo(req.getEventData().getAccessInfo());
        }
    }

    @Override
    public CustomerDetailResp queryCustomerDetail(Long bizId, String customerNum) {
        if (numbers.entrySet().stream()
                .noneMatch(e -> e.getKey().startsWith(bizId + "|") && e.getValue().equals(customerNum))) {
            return null;
        }
        CustomerDetailResp resp = new CustomerDetailResp();
        resp.setCustomerNum(customerNum);
        CustomerDetailReq detail = details.get(customerNum);
        resp.setName(detail == null ? null : detail.getName());
        String[] pair = mobiles.get(customerNum);
        if (pair != null) {
            resp.setMobile1(pair[0]);
            resp.setMobile2(pair[1]);
        }
        return resp;
    }

    @Override
    public void modCustomerMobiles(ModMobileReq req) {
        known(req.getCustomerNum());
        String[] pair = mobiles.computeIfAbsent(req.getCustomerNum(), k -> new String[2]);
        if (req.getMobile1() != null) {
            pair[0] = req.getMobile1();
        }
        if (req.getMobile2() != null) {
            pair[1] = req.getMobile2();
        }
    }

    /** Enters an order of one product for a customer; the customer gets a number on first order. */
    public OrderListResp addOrder(Long bizId, String orderNo, String customerName, String mobile, Long totalAmount,
            Long createBy, String skuNo, String skuName) {
        OrderListResp order = new OrderListResp();
        order.setBizId(bizId);
        order.setOrderNo(orderNo);
        order.setSource("SCRM");
        order.setCustomerName(customerName);
        order.setCustomerMobile(mobile);
        order.setTotalAmount(totalAmount);
        order.setPaidAmount(0L);
        order.setPayStatus(PayStatusEnum.UNPAID.getValue());
        order.setOrderTime(new Date());
        order.setCreateBy(createBy);
        OrderSkuResp sku = new OrderSkuResp();
        sku.setSkuNo(skuNo);
        sku.setSkuName(skuName);
        sku.setPrice(totalAmount);
        sku.setNum(1);
        order.setSkuList(new ArrayList<>(Collections.singletonList(sku)));
        order.setSkuNames(new ArrayList<>(Collections.singletonList(skuName)));
        order.setPayRecords(new ArrayList<>());
        getCustomerNumByMobile(bizId, mobile);
        orders.put(orderNo, order);
        return order;
    }

    public OrderListResp order(String orderNo) {
        return orders.get(orderNo);
    }

    public SetOrderRefundInfoReq refundOrder(String refundNo) {
        return refunds.get(refundNo);
    }

    @Override
    public Map<String, String> batchGetCustomerNumByMobile(Long bizId, List<String> mobiles) {
        Map<String, String> nums = new HashMap<>();
        for (String mobile : mobiles) {
            String num = numbers.get(bizId + "|mobile:" + mobile);
            if (num != null) {
                nums.put(mobile, num);
            }
        }
        return nums;
    }

    /** Customer number to mobile, for the mobiles that have one. */
    @Override
    public Map<String, String> batchGetContactCustomerNumByMobile(Long bizId, Collection<String> mobiles) {
        Map<String, String> nums = new HashMap<>();
        batchGetCustomerNumByMobile(bizId, new ArrayList<>(mobiles)).forEach((mobile, num) -> nums.put(num, mobile));
        return nums;
    }

    /** Contact id to customer number, for the contacts that have one. */
    @Override
    public Map<String, String> butchGetCustomerNumByContactId(Long bizId, Collection<String> contactIds) {
        Map<String, String> nums = new HashMap<>();
        for (String contactId : contactIds) {
            String num = numbers.get(bizId + "|contact:" + contactId);
            if (num != null) {
                nums.put(contactId, num);
            }
        }
        return nums;
    }

    @Override
    public List<CustomerDetailResp> queryCustomerDetails(Long bizId, Collection<String> customerNums) {
        List<CustomerDetailResp> list = new ArrayList<>();
        for (String num : customerNums) {
            CustomerDetailReq detail = details.get(num);
            if (detail != null && Objects.equals(bizId, detail.getBizId())) {
                CustomerDetailResp resp = new CustomerDetailResp();
                resp.setCustomerNum(num);
                resp.setName(detail.getName());
                String[] pair = mobiles.getOrDefault(num, new String[2]);
                resp.setMobile1(pair[0]);
                resp.setMobile2(pair[1]);
                list.add(resp);
            }
        }
        return list;
    }

    @Override
    public PageOrderListResp orderList(QueryOrderListReq req) {
        List<OrderListResp> list = orders.values().stream()
                .filter(o -> Objects.equals(o.getBizId(), req.getBizId()))
                .filter(o -> StringUtils.isBlank(req.getOrderNo()) || req.getOrderNo().equals(o.getOrderNo()))
                .filter(o -> req.getOrderNos() == null || req.getOrderNos().contains(o.getOrderNo()))
                .filter(o -> StringUtils.isBlank(req.getSkuName())
                        || o.getSkuNames().stream().anyMatch(n -> n.contains(req.getSkuName())))
                .filter(o -> StringUtils.isBlank(req.getNameOrMobile())
                        || StringUtils.contains(o.getCustomerName(), req.getNameOrMobile())
                        || StringUtils.contains(o.getCustomerMobile(), req.getNameOrMobile()))
                .collect(Collectors.toList());
        PageOrderListResp resp = new PageOrderListResp();
        resp.setList(list);
        resp.setTotal(list.size());
        return resp;
    }

    @Override
    public void setOrderPayStatus(SetOrderPayStatusReq req) {
        OrderListResp order = existing(req.getBizId(), req.getOrderNo());
        order.setPaidAmount(req.getPaidAmount());
        order.setPayStatus(req.getPayStatus());
        if (req.getOrderStatus() != null) {
            order.setOrderStatus(req.getOrderStatus());
        }
    }

    @Override
    public void addOrderPayRecord(OrderRecordReq req) {
        OrderListResp order = existing(req.getBizId(), req.getOrderNo());
        order.getPayRecords().removeIf(r -> Objects.equals(r.getPayNo(), req.getPayNo()));
        OrderPayRecordResp record = new OrderPayRecordResp();
        record.setPayNo(req.getPayNo());
        record.setPayAmount(req.getPayAmount());
        record.setPayStatus(req.getPayStatus());
        record.setPayTime(req.getPayTime());
        record.setChannelType(req.getChannelType());
        record.setPlatformType(req.getPlatformType());
        record.setEntry(req.getEntry());
        order.getPayRecords().add(record);
    }

    @Override
    public void setOrderPayTimeoutStatus(List<String> orderNos, List<String> payNos) {
        for (String orderNo : orderNos) {
            OrderListResp order = orders.get(orderNo);
            if (order != null) {
                order.getPayRecords().stream().filter(r -> payNos.contains(r.getPayNo()))
                        .forEach(r -> r.setPayStatus(PayStatusEnum.TIMEOUT.getValue()));
            }
        }
    }

    @Override
    public void setOrderRefundInfo(SetOrderRefundInfoReq req) {
        OrderListResp order = existing(req.getBizId(), req.getOrderNo());
        order.setRefundAmount(req.getRefundAmount());
        order.setRefundStatus(req.getRefundStatus());
    }

    @Override
    public void refundOrder(SetOrderRefundInfoReq req) {
        existing(req.getBizId(), req.getOrderNo());
        refunds.put(req.getRefundNo(), req);
    }

    @Override
    public void setRefundRecord(RefundOrderReq req) {
        SetOrderRefundInfoReq refund = refunds.get(req.getRefundNo());
        if (refund == null || !Objects.equals(refund.getBizId(), req.getBizId())) {
            throw new IllegalArgumentException("退款单不存在: " + req.getRefundNo());
        }
        refund.setRefundFailReason(req.getRefundFailReason());
    }

    private OrderListResp existing(Long bizId, String orderNo) {
        OrderListResp order = orders.get(orderNo);
        if (order == null || !Objects.equals(order.getBizId(), bizId)) {
            throw new IllegalArgumentException("订单不存在: " + orderNo);
        }
        return order;
    }

    @Override
    public PageRefundOrderListResp refundOrderList(QueryRefundOrderListReq req) {
        PageRefundOrderListResp resp = new PageRefundOrderListResp();
        List<RefundOrderListResp> all = refundOrders.stream().filter(o -> Objects.equals(o.getBizId(), req.getBizId()))
                .filter(o -> req.getRefundNo() == null || req.getRefundNo().equals(o.getRefundNo()))
                .collect(Collectors.toList());
        int from = Math.min(all.size(), req.getPageDto().getOffset());
        resp.setList(all.subList(from, Math.min(all.size(), from + req.getPageDto().getPageSize())));
        return resp;
    }

    /** An order placed in the customer centre for a business. */
    public void putOrder(Long bizId, CustomerOrderSimpleInfoResp order) {
        simpleOrders.put(order.getOrderNo(), order);
        orderBiz.put(order.getOrderNo(), bizId);
    }

    public Integer contractSignStatus(String orderNo) {
        return contractSignStatus.get(orderNo);
    }

    /** A putOrder order, else an addOrder one with its customer's number. */
    @Override
    public CustomerOrderSimpleInfoResp queryOrderSimpleInfoByOrderNo(Long bizId, String orderNo) {
        if (bizId != null && bizId.equals(orderBiz.get(orderNo))) {
            return simpleOrders.get(orderNo);
        }
        OrderListResp order = orders.get(orderNo);
        if (bizId == null || order == null || !bizId.equals(order.getBizId())) {
            return null;
        }
        CustomerOrderSimpleInfoResp info = new CustomerOrderSimpleInfoResp();
        info.setOrderNo(orderNo);
        info.setOrderStatus(order.getOrderStatus());
        info.setSkuName(String.join(",", order.getSkuNames()));
        info.setOrderAmount(order.getTotalAmount());
        info.setPaidAmount(order.getPaidAmount());
        info.setCustomerNum(numbers.get(bizId + "|mobile:" + order.getCustomerMobile()));
        info.setCustomerName(order.getCustomerName());
        info.setCustomerPhone(order.getCustomerMobile());
        return info;
    }

    @Override
    public void updateOrderContractSignStatus(String orderNo, Integer signStatus) {
        if (simpleOrders.containsKey(orderNo) || orders.containsKey(orderNo)) {
            contractSignStatus.put(orderNo, signStatus);
        }
    }
}
