/*
 * Builds net school order and refund requests from local pay, order and catalog data, then hands
 * them to ScrmNetSchoolService. The payment-message and order-number entries each resolve a
 * PayRecord and call pushByOrder. pushByOrder checks that the PayOrder is paid, reads the first
 * matching customer-center order and the SPU of its first SKU, and maps their fields into
 * AddNetSchoolOrderReq. The CustomerOrderDto path builds the same request straight from the DTO,
 * and the batch path runs that path on a small shared pool. A refund is pushed only when its
 * record is refunded and the first SKU of the order comes from the net school source.
 */
package cn.mirevo.scrm.netschool.service.impl;

import cn.hutool.core.thread.ThreadUtil;
import cn.mirevo.crm.common.service.CrmLeadsService;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.QueryRefundOrderListReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderSkuListReq;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.dto.resp.PageRefundOrderListResp;
import cn.mirevo.customer.center.dto.resp.RefundOrderListResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.CcCustomerRefundOrderService;
import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.pay.business.enums.PayChannelType;
import cn.mirevo.scrm.netschool.service.NetSchoolOrderService;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.enums.GoodsOrderSource;
import com.kuaike.scrm.common.enums.NetSchoolGoodsTypeEnum;
import com.kuaike.scrm.common.utils.DateUtil;
import com.kuaike.scrm.common.utils.NamedThreadFactory;
import com.kuaike.scrm.common.utils.ThreadPoolMonitorUtils;
import com.kuaike.scrm.dal.payorder.entity.PayOrder;
import com.kuaike.scrm.dal.payorder.entity.PayRecord;
import com.kuaike.scrm.dal.payorder.entity.PayRefundRecord;
import com.kuaike.scrm.dal.payorder.mapper.PayOrderMapper;
import com.kuaike.scrm.dal.payorder.mapper.PayRecordMapper;
import com.kuaike.scrm.dal.payorder.mapper.PayRefundRecordMapper;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;
import com.kuaike.scrm.dal.shop.entity.ShopOrder;
import com.kuaike.scrm.dal.shop.entity.ShopSku;
import com.kuaike.scrm.dal.shop.entity.ShopSpu;
import com.kuaike.scrm.dal.shop.mapper.ShopOrderMapper;
import com.kuaike.scrm.dal.shop.mapper.ShopSkuMapper;
import com.kuaike.scrm.dal.shop.mapper.ShopSpuMapper;
import com.kuaike.scrm.system.dto.request.AddNetSchoolOrderReq;
import com.kuaike.scrm.system.dto.request.AddNetSchoolRefundOrderReq;
import com.kuaike.scrm.system.service.ScrmNetSchoolService;
import com.kuaike.scrm.system.utils.NetSchoolGoodsId;
import com.kuaike.scrm.wework.contact.dto.CustomerOrderDto;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NetSchoolOrderServiceImpl implements NetSchoolOrderService {

    private static final Logger log = LoggerFactory.getLogger(NetSchoolOrderServiceImpl.class);

    @Autowired
    private PayRecordMapper payRecordMapper;

    @Autowired
    private PayOrderMapper payOrderMapper;

    @Autowired
    private CcCustomerOrderService ccCustomerOrderService;

    @Autowired
    private CcCustomerRefundOrderService ccCustomerRefundOrderService;

    @Autowired
    private ScrmNetSchoolService scrmNetSchoolService;

    @Autowired
    private ShopSkuMapper shopSkuMapper;

    @Autowired
    private ShopOrderMapper shopOrderMapper;

    @Autowired
    private PayRefundRecordMapper payRefundRecordMapper;

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private CrmLeadsService crmLeadsService;

    @Autowired
    private ShopSpuMapper shopSpuMapper;

    /**
     * Core size 1, at most 5 threads, and extra threads retire after 10 idle seconds; the queue
     * holds 1024 tasks. Because the queue is bounded, threads beyond the first start only when it
     * is full, and DiscardPolicy silently drops any task rejected after that. For this reason
     * batchPushOrderToNetSchool waits for queue room before it submits.
     */
    private ThreadPoolExecutor executeService = new ThreadPoolExecutor(1, 5, 10, TimeUnit.SECONDS,
            new LinkedBlockingDeque<>(1024),
            new NamedThreadFactory("batchPushNetSchoolOrderExecutor"),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Registers the pool for monitoring once, after injection; the executor field is already set
     * when this runs.
     */
    @PostConstruct
    public void init() {
        ThreadPoolMonitorUtils.addToMonitor(executeService);
    }

    /**
     * Order status codes accepted by the DTO path. Any other status ends
     * pushOrderToNetSchool(CustomerOrderDto) without sending.
     */
    private static final Set<Integer> NEED_PUSH_TO_NET_SCHOOL_ORDER_STATUS = Sets.newHashSet(
            OrderStatusEnum.SUCCESSED.getValue(),
            OrderStatusEnum.HAD_PAY.getValue(),
            OrderStatusEnum.WAIT_DELIVERY.getValue()
    );

    /**
     * orderNum is treated as the pay trade number and bizOrderNum as the business order number,
     * which is passed on as orderNo. The method stops, logging only, in two cases: a ShopOrder
     * whose outOrderId equals orderNum already exists, which marks the order as handled, or no
     * PayRecord matches the trade number.
     */
    @Override
    public void pushOrderToNetSchool(PayMessageDto payMessageDto) {
        log.info("pushOrderToNetSchool, payMessageDto: {}", payMessageDto);
        String orderNum = payMessageDto.getOrderNum();
        String orderNo = payMessageDto.getBizOrderNum();

        ShopOrder exist = new ShopOrder();
        exist.setOutOrderId(orderNum);
        ShopOrder shopOrder = shopOrderMapper.selectOne(exist);
        if (shopOrder != null) {
            log.info("meeting order already handle, outOrderId: {}", orderNum);
            return;
        }

        PayRecord payRecord = payRecordMapper.queryByPayTradeNo(orderNum);
        if (payRecord == null) {
            log.info("pushOrderToNetSchool, not pay record, orderNum:{}", orderNum);
            return;
        }
        // The business id comes from the pay record, not from the message.
        pushByOrder(payRecord.getBizId(), payRecord, orderNo);
    }

    /**
     * Pushes using only the first pay record found for a non-blank order number; with several
     * records, the rest are ignored.
     */
    @Override
    public void pushOrderToNetSchool(String orderNo) {
        log.info("pushOrderToNetSchool, orderNo: {}", orderNo);
        if (StringUtils.isBlank(orderNo)) {
            log.info("orderNo is empty");
            return;
        }
        List<PayRecord> payRecordList = payRecordMapper.queryPayRecordByOrderNo(orderNo);
        if (CollectionUtils.isEmpty(payRecordList)) {
            log.info("payRecordList is null, orderNo:{}", orderNo);
            return;
        }

        PayRecord payRecord = payRecordList.get(0);
        // Guards against a null first element, which the emptiness check above does not cover.
        if (payRecord == null) {
            log.info("payRecord is null, orderNo:{}", orderNo);
            return;
        }

        pushByOrder(payRecord.getBizId(), payRecord, orderNo);
    }

    /**
     * Shared push for the two pay-based entries. It stops, logging only, in any of these cases:
     * the PayOrder for the record's orderNum is missing or not PAID, the customer-center query
     * returns no order, that order has no SKUs, or the first SKU has no SPU. Only the first order
     * and its first SKU are used. Unlike the DTO path, this one also sends the SPU's exam type
     * fields.
     */
    private void pushByOrder(Long bizId, PayRecord payRecord, String orderNo) {
        PayOrder payOrder = payOrderMapper.queryByOrderNo(payRecord.getOrderNum());
        if (payOrder == null) {
            log.info("not find payOrder, orderNo: {}", payRecord.getOrderNum());
            return;
        }

        if (payOrder.getPayStatus() != PayStatusEnum.PAID.getValue()) {
            log.info("pay order is not paid, payOrderNo: {}, payStatus: {}", payOrder.getOrderNum(),
                    payOrder.getPayStatus());
            return;
        }

        // The corp id is needed later for the CRM lead lookup.
        String corpId = payRecord.getCorpId();
        QueryOrderListReq req = new QueryOrderListReq();
        req.setBizId(bizId);
        req.setOrderNo(orderNo);
        PageOrderListResp pageOrderListResp = ccCustomerOrderService.orderList(req);

        if (pageOrderListResp != null && !CollectionUtils.isEmpty(pageOrderListResp.getList())) {
            OrderListResp resp = pageOrderListResp.getList().get(0);
            String mobile = resp.getCustomerMobile();
            String address = resp.getDeliveryAddress();
            // Paid amount as a long; it is integer-divided by 100 when the request is built.
            Long orderPay = resp.getPaidAmount();
            Date orderTime = resp.getOrderTime();
            List<OrderSkuResp> skuList = resp.getSkuList();
            if (CollectionUtils.isEmpty(skuList)) {
                log.info("skuList is empty");
                return;
            }
            OrderSkuResp orderSkuResp = skuList.get(0);
            ShopSpu shopSpu = shopSpuMapper.queryByProductId(orderSkuResp.getSkuNo());
            if (Objects.isNull(shopSpu)) {
                log.info("shop spu is empty, skuNo: {}", orderSkuResp.getSkuNo());
                return;
            }
            // Maps the pay channel type to the net school pay type by numeric range. WEIXIN_NATIVE
            // through WEIXIN_PRE_CREATE gives 1, ALIPAY_PRE_CREATE through ALIPAY_PAGE gives 2,
            // OFFLINE_CASH gives 8, and anything else gives 12. The range tests depend on the
            // numeric order of the PayChannelType values.
            Integer payChannel;
            if (
                    (payRecord.getPayChannelType() >= PayChannelType.WEIXIN_NATIVE.getValue() &&
                            payRecord.getPayChannelType() <= PayChannelType.WEIXIN_PRE_CREATE.getValue())
            ) {
                payChannel = 1;
            } else if (
                    (payRecord.getPayChannelType() >= PayChannelType.ALIPAY_PRE_CREATE.getValue() &&
                            payRecord.getPayChannelType() <= PayChannelType.ALIPAY_PAGE.getValue())
            ) {
                payChannel = 2;
            } else if (payRecord.getPayChannelType().equals(PayChannelType.OFFLINE_CASH.getValue())) {
                payChannel = 8;
            } else {
                payChannel = 12;
            }
            // The pay record's last update time is used as the pay time.
            Date payTime = payRecord.getUpdateTime();

            AddNetSchoolOrderReq addOrderReq = new AddNetSchoolOrderReq();
            addOrderReq.setMobile(mobile);
            addOrderReq.setAddress(address);
            addOrderReq.setOrderNo(orderNo);
            // Every pushed order carries pay status 2.
            addOrderReq.setPayStatus(2);

            // For net school goods, NetSchoolGoodsId splits the outProductId into the net school
            // goods id and a goods type, and NetSchoolGoodsTypeEnum maps that type to a shop type.
            // An unmapped type leaves shopType unset and is only logged. Other goods are flagged
            // as SCRM goods and send a goods name instead.
            if (GoodsOrderSource.NET_SCHOOL.getSource() == shopSpu.getSource()) {
                Long netSchoolGoodsId = NetSchoolGoodsId.getOriginId(shopSpu.getOutProductId());
                addOrderReq.setShopId(netSchoolGoodsId);
                Integer goodsType = NetSchoolGoodsId.getGoodsType(shopSpu.getOutProductId());
                Integer shopType = NetSchoolGoodsTypeEnum.getShopType(goodsType);
                if (shopType != null) {
                    addOrderReq.setShopType(shopType);
                } else {
                    log.info("pushOrderToNetSchool, goodsType is not support:{}", goodsType);
                }
                addOrderReq.setIsScrmGoods(false);
            } else {
                addOrderReq.setIsScrmGoods(true);
                // Reads the title key from the SPU's JSON body; if the key is absent, the goods
                // name is null.
                String goodsName = (String) JSON.parseObject(shopSpu.getSpuBody()).get("title");
                addOrderReq.setGoodsName(goodsName);
            }

            // Integer division drops the remainder: a paid amount of 12345 is sent as 123.
            addOrderReq.setPaidPrice(orderPay / 100);
            addOrderReq.setLogisticMobile(mobile);
            addOrderReq.setLogisticConsignee(resp.getCustomerName());
            // When the customer name is blank, the mobile is used as the consignee.
            if (StringUtils.isBlank(addOrderReq.getLogisticConsignee())) {
                addOrderReq.setLogisticConsignee(mobile);
            }
            addOrderReq.setPayType(payChannel);
            // Times are sent in seconds: 1700000000123 ms becomes 1700000000.
            addOrderReq.setCreatedAt(orderTime.getTime() / 1000);
            addOrderReq.setPaidAt(payTime.getTime() / 1000);
            // The order creator's net school user id fills both userId and scrmAdminId. If there
            // is no such user, or it has no mapped id, both are 0.
            User user = userMapper.selectByPrimaryKey(resp.getCreateBy());
            if (user != null && user.getNetSchoolUserId() != null) {
                addOrderReq.setUserId(String.valueOf(user.getNetSchoolUserId()));
                addOrderReq.setScrmAdminId(user.getNetSchoolUserId());
            } else {
                addOrderReq.setUserId("0");
                addOrderReq.setScrmAdminId(0);
            }
            addOrderReq.setNickname(resp.getCustomerName());
            addOrderReq.setSchoolId(String.valueOf(shopSpu.getNetSchoolId()));
            CrmLeadsInfoReq infoReq = new CrmLeadsInfoReq();
            infoReq.setBizId(bizId);
            infoReq.setCorpId(corpId);
            infoReq.setMobile(mobile);
            // The lead lookup is best effort: a failure is logged, and the order is still sent
            // without scrmId.
            try {
                CrmLeadsInfoResp leads = crmLeadsService.getLeads(infoReq);
                if (leads != null) {
                    addOrderReq.setScrmId(leads.getNum());
                }
            } catch (Exception e) {
                log.info("infoReq:{}", infoReq);
                log.error("get leads error: ", e);
            }
            addOrderReq.setServiceCycle(resp.getRealServicePeriod());
            addOrderReq.setServiceCycleFree(resp.getFreeServicePeriod());
            addOrderReq.setServiceCycleTime(DateUtil.dateToTimestampLong(resp.getRealServicePeriodTime()));
            addOrderReq.setServiceCycleFreeTime(DateUtil.dateToTimestampLong(resp.getFreeServicePeriodTime()));
            addOrderReq.setExamType(shopSpu.getExamType());
            addOrderReq.setSpecificExam(shopSpu.getSpecificExam());
            scrmNetSchoolService.addNetSchoolOrder(bizId, addOrderReq, null);
        } else {
            log.info("not find order req: {}", req);
        }
    }

    /**
     * Builds the request directly from the DTO, with no pay record or paid check. It stops for a
     * status outside NEED_PUSH_TO_NET_SCHOOL_ORDER_STATUS or a blank mobile. The SKU list must
     * hold at least one entry, and only the first entry's SKU number is used to find the SPU.
     */
    @Override
    public void pushOrderToNetSchool(CustomerOrderDto orderDto) {
        if (!NEED_PUSH_TO_NET_SCHOOL_ORDER_STATUS.contains(orderDto.getOrderStatus())) {
            log.info("order status is not successed, orderNo: {}, orderStatus: {}", orderDto.getOrderNo(),
                    orderDto.getOrderStatus());
            return;
        }

        String mobile = orderDto.getCustomerMobile();
        if (StringUtils.isBlank(mobile)) {
            log.info("mobile is empty");
            return;
        }
        String address = orderDto.getReceiveAddress();
        String orderNo = orderDto.getOrderNo();


        String skuNo = orderDto.getOrderSkuListReqs().get(0).getSkuNo();

        ShopSpu shopSpu = shopSpuMapper.queryByProductId(skuNo);
        if (Objects.isNull(shopSpu)) {
            log.info("shop spu is empty, skuNo: {}", skuNo);
            return;
        }

        // The paid amount is the sum of all pay record amounts: records of 5000 and 2500 give
        // 7500, sent as 75 after the division by 100.
        long orderPay = 0;
        for (OrderRecordReq recordReq : orderDto.getOrderRecordReqs()) {
            orderPay += recordReq.getPayAmount();
        }
        Date orderTime = orderDto.getOrderCreateTime();
        // A missing creation time defaults to the current time.
        if (orderTime == null) {
            orderTime = new Date();
        }
        // This path always sends pay type 8 and uses the current time as the pay time.
        Integer payChannel = 8;
        Date payTime = new Date();

        AddNetSchoolOrderReq addOrderReq = new AddNetSchoolOrderReq();
        addOrderReq.setMobile(mobile);
        addOrderReq.setAddress(address);
        addOrderReq.setOrderNo(orderNo);
        addOrderReq.setPayStatus(2);

        // Same SPU-based mapping as in pushByOrder: net school goods send the goods id and shop
        // type, and other goods send the title from the JSON body.
        if (shopSpu.getSource() == GoodsOrderSource.NET_SCHOOL.getSource()) {
            Long netSchoolGoodsId = NetSchoolGoodsId.getOriginId(shopSpu.getOutProductId());
            addOrderReq.setShopId(netSchoolGoodsId);
            Integer goodsType = NetSchoolGoodsId.getGoodsType(shopSpu.getOutProductId());
            Integer shopType = NetSchoolGoodsTypeEnum.getShopType(goodsType);
            if (shopType != null) {
                addOrderReq.setShopType(shopType);
            } else {
                log.info("pushOrderToNetSchool, goodsType is not support:{}", goodsType);
            }
            addOrderReq.setIsScrmGoods(false);
        } else {
            String goodsName = (String) JSON.parseObject(shopSpu.getSpuBody()).get("title");
            addOrderReq.setGoodsName(goodsName);
            addOrderReq.setIsScrmGoods(true);
        }

        addOrderReq.setPaidPrice(orderPay / 100);
        addOrderReq.setLogisticMobile(mobile);
        addOrderReq.setLogisticConsignee(orderDto.getCustomerName());
        if (StringUtils.isBlank(addOrderReq.getLogisticConsignee())) {
            addOrderReq.setLogisticConsignee(mobile);
        }
        addOrderReq.setPayType(payChannel);
        addOrderReq.setCreatedAt(orderTime.getTime() / 1000);
        addOrderReq.setPaidAt(payTime.getTime() / 1000);
        User user = userMapper.selectByPrimaryKey(orderDto.getCreateBy());
        if (user != null && user.getNetSchoolUserId() != null) {
            addOrderReq.setUserId(String.valueOf(user.getNetSchoolUserId()));
            addOrderReq.setScrmAdminId(user.getNetSchoolUserId());
        } else {
            addOrderReq.setUserId("0");
            addOrderReq.setScrmAdminId(0);
        }
        addOrderReq.setNickname(orderDto.getCustomerName());
        addOrderReq.setSchoolId(String.valueOf(shopSpu.getNetSchoolId()));
        CrmLeadsInfoReq infoReq = new CrmLeadsInfoReq();
        // The lead lookup uses the DTO's own biz and corp ids, since no pay record exists on this
        // path.
        infoReq.setBizId(orderDto.getBizId());
        infoReq.setCorpId(orderDto.getCorpId());
        infoReq.setMobile(mobile);
        try {
            CrmLeadsInfoResp leads = crmLeadsService.getLeads(infoReq);
            if (leads != null) {
                addOrderReq.setScrmId(leads.getNum());
            }
        } catch (Exception e) {
            log.info("infoReq: {}", infoReq);
            log.error("get leads error: ", e);
        }
        addOrderReq.setServiceCycle(orderDto.getRealServicePeriod());
        addOrderReq.setServiceCycleFree(orderDto.getFreeServicePeriod());
        addOrderReq.setServiceCycleTime(DateUtil.dateToTimestampLong(orderDto.getRealServicePeriodTime()));
        // Exam type fields are not set on this path, and the request is sent under the DTO's
        // business id.
        addOrderReq.setServiceCycleFreeTime(DateUtil.dateToTimestampLong(orderDto.getFreeServicePeriodTime()));
        scrmNetSchoolService.addNetSchoolOrder(orderDto.getBizId(), addOrderReq, null);
    }

    /**
     * Submits each order as its own task. Before each submit, the calling thread polls every 100
     * ms until the queue has spare capacity, so submissions normally find room instead of being
     * discarded. Tasks run asynchronously, and the returned futures are ignored, so task failures
     * do not reach the caller.
     */
    @Override
    public void batchPushOrderToNetSchool(List<CustomerOrderDto> orderDtoList) {
        if (CollectionUtils.isNotEmpty(orderDtoList)) {
            for (CustomerOrderDto orderDto : orderDtoList) {
                while (executeService.getQueue().remainingCapacity() == 0) {
                    ThreadUtil.sleep(100);
                }
                executeService.submit(() -> {
                    pushOrderToNetSchool(orderDto);
                });
            }
        }
    }


    /**
     * Pushes the refund found by bizRefundNum only when its status is REFUNDED. The order is read
     * again from the customer center by the message's bizOrderNum. Only goods whose first shop SKU
     * has the net school source are pushed; anything else just logs and returns.
     */
    @Override
    public void pushRefundOrderToNetSchool(PayMessageDto payMessageDto) {
        PayRefundRecord refundRecord = payRefundRecordMapper.queryRefundRecords(payMessageDto.getBizRefundNum());
        if (refundRecord == null) {
            log.info("not find refund record, refundNum: {}", payMessageDto.getBizRefundNum());
            return;
        }

        if (refundRecord.getRefundStatus() != RefundStatusEnum.REFUNDED.getValue()) {
            log.info("refund record is not refunded, orderNo: {}, refundStatus: {}", refundRecord.getOrderNum(),
                    refundRecord.getRefundStatus());
            return;
        }
        Long bizId = refundRecord.getBizId();

        String orderNo = payMessageDto.getBizOrderNum();
        QueryOrderListReq req = new QueryOrderListReq();
        req.setBizId(bizId);
        req.setOrderNo(orderNo);
        PageOrderListResp pageOrderListResp = ccCustomerOrderService.orderList(req);

        if (pageOrderListResp != null && !CollectionUtils.isEmpty(pageOrderListResp.getList())) {
            OrderListResp resp = pageOrderListResp.getList().get(0);
            List<OrderSkuResp> skuList = resp.getSkuList();
            if (CollectionUtils.isEmpty(skuList)) {
                log.info("skuList is empty");
                return;
            }

            OrderSkuResp orderSkuResp = skuList.get(0);
            String skuNo = orderSkuResp.getSkuNo();

            List<ShopSku> shopSkus = shopSkuMapper.queryByStringProductId(skuNo);
            if (CollectionUtils.isEmpty(shopSkus)) {
                log.info("shop skus is empty, skuNo: {}", skuNo);
                return;
            }
            ShopSku shopSku = shopSkus.get(0);
            // The source is checked on the shop SKU here, while the order paths check it on the
            // SPU.
            if (shopSku.getSource() != GoodsOrderSource.NET_SCHOOL.getSource()) {
                log.info("goods source is not netschool shopSku: {}", shopSku.getId());
                return;
            }
            AddNetSchoolRefundOrderReq refundOrderReq = new AddNetSchoolRefundOrderReq();
            refundOrderReq.setOrderNo(orderNo);
            refundOrderReq.setRefundNo(refundRecord.getRefundNum());
            // The refund amount is the online plus the offline refund amount, for example 3000 +
            // 2000 = 5000. Unlike the order price, it is not divided by 100.
            refundOrderReq.setRefundAmount(refundRecord.getRefundAmount() + refundRecord.getOfflineRefundAmount());
            // The refund time is the record's last update time, in seconds.
            refundOrderReq.setRefundAt(refundRecord.getUpdateTime().getTime() / 1000);
            refundOrderReq.setRefundType(refundRecord.getRefundType());
            // Reason and remark come from the first customer-center refund order with the same
            // refund number, looked up with the default page settings. If none is found, both stay
            // unset.
            QueryRefundOrderListReq listReq = new QueryRefundOrderListReq();
            listReq.setBizId(bizId);
            listReq.setPageDto(PageDto.getDefPageDto());
            listReq.setRefundNo(refundRecord.getRefundNum());
            PageRefundOrderListResp pageRefundOrderListResp = ccCustomerRefundOrderService.refundOrderList(listReq);
            if (pageRefundOrderListResp != null && CollectionUtils.isNotEmpty(pageRefundOrderListResp.getList())) {
                RefundOrderListResp refundOrderResp = pageRefundOrderListResp.getList().get(0);
                refundOrderReq.setReason(refundOrderResp.getReason());
                refundOrderReq.setRefundRemark(refundOrderResp.getRemark());
            }
            // The refund creator's net school user id becomes scrmAdminId; it is 0 when there is
            // no user or no mapped id.
            User user = userMapper.selectByPrimaryKey(refundRecord.getCreateBy());
            if (user != null && user.getNetSchoolUserId() != null) {
                refundOrderReq.setScrmAdminId(user.getNetSchoolUserId());
            } else {
                refundOrderReq.setScrmAdminId(0);
            }
            scrmNetSchoolService.addNetSchoolRefundOrder(bizId, refundOrderReq, null);
        } else {
            log.info("not find order req: {}", req);
        }
    }


}
