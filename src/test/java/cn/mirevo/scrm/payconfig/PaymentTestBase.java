package cn.mirevo.scrm.payconfig;

import cn.mirevo.customer.center.service.standin.CustomerCenterStandIn;
import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.pay.business.enums.PayEventType;
import cn.mirevo.pay.business.event.PayEvent;
import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.payconfig.dto.PayConfigDto;
import cn.mirevo.scrm.payconfig.dto.req.OrderPayReq;
import cn.mirevo.scrm.payconfig.dto.req.OrderRefundReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.ManualRefundReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundListReq;
import cn.mirevo.scrm.payconfig.dto.resp.OrderPayResp;
import cn.mirevo.scrm.payconfig.service.OrderPayService;
import cn.mirevo.scrm.payconfig.service.OrderRefundService;
import cn.mirevo.scrm.payconfig.service.PayConfigService;
import cn.mirevo.scrm.payconfig.service.PayRefundRecordService;
import cn.mirevo.standin.pay.PayAuditStandIn;
import cn.mirevo.standin.pay.PayCentreStandIn;

import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.biz.entity.Business;
import com.kuaike.scrm.dal.biz.mapper.BusinessMapper;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A business with a logged-in user and an authorised official account; the tests play the
 * payer (PayCentreStandIn.markPaid) and the missing consumer of the pay centre's messages and
 * events (deliver).
 */
abstract class PaymentTestBase extends StandInTest {

    @Autowired
    protected PayConfigService payConfigService;
    @Autowired
    protected OrderPayService orderPayService;
    @Autowired
    protected OrderRefundService orderRefundService;
    @Autowired
    protected PayRefundRecordService payRefundRecordService;
    @Autowired
    protected PayCentreStandIn payCentre;
    @Autowired
    protected PayAuditStandIn payAudit;
    @Autowired
    protected CustomerCenterStandIn orderCentre;
    @Autowired
    private BusinessMapper businessMapper;
    @Autowired
    private UserMapper userMapper;

    protected CurrentUserInfo user;

    protected String appId;

    @BeforeEach
    void seedBusiness() {
        // Clearing the pay, business and user tables keeps the exact list sizes asserted in the
        // tests down to this test's own rows.
        for (String table : new String[] {"pay_config", "pay_order", "pay_record", "pay_refund_record", "business", "user"}) {
            jdbc.update("delete from " + table);
        }
        Business biz = new Business();
        biz.setName("测试商户");
        // nanoTime suffixes keep the corp id, the wework user num and, below, the app id distinct
        // from one test to the next.
        biz.setCorpId("corp" + System.nanoTime());
        businessMapper.insertSelective(biz);
        User u = new User();
        u.setBizId(biz.getId());
        u.setName("张三");
        u.setMobile("13800000001");
        u.setWeworkUserNum("ww" + System.nanoTime());
        userMapper.insertSelective(u);
        user = new CurrentUserInfo();
        user.setId(u.getId());
        user.setName(u.getName());
        user.setMobile(u.getMobile());
        user.setBizId(biz.getId());
        user.setBizName(biz.getName());
        user.setCorpId(biz.getCorpId());
        // "zhangsan" is the id OrderRemindTest expects messages to be sent to. TransferTest also
        // uses it to find the verify code.
        user.setWeworkUserId("zhangsan");
        // The logged-in user is set once per test, before any service call.
        LoginUtils.setCurrentUser(user);
        appId = "wxpay" + System.nanoTime();
        OfficialAccount account = new OfficialAccount();
        account.setBizId(biz.getId());
        account.setAppId(appId);
        // Status 1 marks the account as authorised. PayConfigServiceTest expects this app id to be
        // offered before any configuration exists.
        account.setAuthStatus(1);
        officialAccountMapper.insertSelective(account);
    }

    /**
     * Opens payment with a fixed merchant id and secret, and with the seeded app id. This is the
     * shape setConfig accepts.
     */
    protected void openPay() {
        PayConfigDto config = new PayConfigDto();
        config.setOpen(1);
        config.setPayId("mch001");
        config.setPaySecret("secret001");
        config.setAppIds(Collections.singletonList(appId));
        payConfigService.setConfig(config);
    }

    /** An order of the order centre (total in SCRM units, a hundred times the pay centre's). */
    protected String newOrder(long total) {
        String orderNo = "SO" + System.nanoTime();
        // Example: total 100 stores 10000 in the order centre, and the order is created by the
        // logged-in user.
        orderCentre.addOrder(user.getBizId(), orderNo, "李四", "13900000002", total * 100, user.getId(), "sku1", "课程A");
        return orderNo;
    }

    /**
     * Total and amount are in SCRM units. The response's order number is the pay centre's, and
     * markPaid needs it.
     */
    protected OrderPayResp pay(String orderNo, long total, long amount) {
        OrderPayReq req = new OrderPayReq();
        req.setOrderNo(orderNo);
        req.setPayChannelType(1);
        req.setTotalAmount(total);
        req.setPayAmount(amount);
        return orderPayService.pay(req);
    }

    /** An order paid in full. */
    protected String paidOrder(long total) {
        String orderNo = newOrder(total);
        // markPaid plays the payer. deliver then passes the resulting pay message to
        // handlePayMessage, which marks the order as paid.
        payCentre.markPaid(pay(orderNo, total, total).getOrderNum());
        deliver();
        return orderNo;
    }

    /** A refund (type 1, back the way paid) or transfer (type 2) of the amount in SCRM units. */
    protected OrderRefundReq refundReq(String orderNo, String refundNo, int type, long amount) {
        OrderRefundReq req = new OrderRefundReq();
        req.setBizId(user.getBizId());
        req.setOrderNo(orderNo);
        req.setRefundNo(refundNo);
        req.setRefundType(type);
        req.setRefundAmount(amount);
        req.setRefundReason("不想要了");
        req.setOpUserId(user.getId());
        // false makes this a new request. RefundAuditTest sets it to true to resubmit a failed
        // transfer with another account.
        req.setUpdateTransferAccount(false);
        req.setAccountName("李四");
        req.setAccount("lisi@alipay.test");
        return req;
    }

    /** The refunds named, picked in the audit console. */
    protected static ManualRefundReq picked(String... refundNos) {
        RefundListReq query = new RefundListReq();
        query.setBizRefundNums(Arrays.asList(refundNos));
        ManualRefundReq pick = new ManualRefundReq();
        pick.setQuery(query);
        // The remark is also what rejectRefund stores as the fail reason, as RefundAuditTest shows
        // by overriding it.
        pick.setSelectMode(0);
        pick.setRemark("同意");
        return pick;
    }

    /** Hands what the pay centre published to the services, as its consumer would. */
    protected void deliver() {
        for (PayEvent event : payCentre.takeEvents()) {
            // Refund events carry a business refund number, and transfer events a business
            // transfer number. The one that is set becomes the key.
            String num = event.getBizRefundNum() != null ? event.getBizRefundNum() : event.getBizTransNum();
            // valueOf throws IllegalArgumentException on a type name it does not know. Three
            // refund outcomes go to the refund record service, and any other type goes to
            // updateTransferStatus.
            switch (PayEventType.valueOf(event.getEventType())) {
                case RefundAuditPass:
                    payRefundRecordService.handleAuditPass(num);
                    break;
                case RefundRefuse:
                    payRefundRecordService.handleRefuseRefund(num, event);
                    break;
                case RefundMarkDeal:
                    payRefundRecordService.handleRefundMarkDeal(num);
                    break;
                default:
                    orderRefundService.updateTransferStatus(event);
            }
        }
        // Pay messages are handed over after all events, each to handlePayMessage.
        for (PayMessageDto msg : payCentre.takeMessages()) {
            orderPayService.handlePayMessage(msg);
        }
    }
}
