/*
 * Covers the audit console's refusal paths. A wrong verify code is rejected, and so is a
 * verify-code request of a type the wrap service refuses. One refund is rejected with a reason and
 * another is marked as refunded offline. A transfer fails on a wrong account and is then
 * resubmitted with a corrected one. Payment is opened before each test, and each test starts from
 * a fully paid order of 10000 order-centre units.
 */
package cn.mirevo.scrm.payconfig;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.scrm.payconfig.dto.req.refund.ManualRefundReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.VerifyCodeReq;
import cn.mirevo.scrm.payconfig.service.PayRefundWrapService;

import com.kuaike.scrm.dal.payorder.entity.PayOrder;
import com.kuaike.scrm.dal.payorder.mapper.PayOrderMapper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RefundAuditTest extends PaymentTestBase {

    @Autowired
    private PayRefundWrapService payRefundWrapService;
    @Autowired
    private PayOrderMapper payOrderMapper;

    @BeforeEach
    void open() {
        openPay();
    }

    @Test
    void verifyCodeRefusalAndOfflineRefund() {
        String orderNo = paidOrder(100);
        String refused = "RN" + System.nanoTime();
        String offline = "RN" + System.nanoTime();
        // The two requests, 4000 and 6000, together claim the order's full 10000.
        orderRefundService.refund(refundReq(orderNo, refused, 1, 4000L));
        orderRefundService.refund(refundReq(orderNo, offline, 1, 6000L));

        ManualRefundReq pay = picked(refused);
        // No code was requested, so "000000" is turned down with this message.
        pay.setSmsVerify("000000");
        assertThatThrownBy(() -> payRefundWrapService.manualRefund(pay)).hasMessage("验证码错误");
        VerifyCodeReq code = new VerifyCodeReq();
        // msgType 2 is refused. RefundTest sends type 1 and TransferTest type 0.
        code.setMsgType(2);
        assertThatThrownBy(() -> payRefundWrapService.sendVerifyCode(code)).isInstanceOf(IllegalArgumentException.class);

        ManualRefundReq reject = picked(refused);
        reject.setRemark("信息不全");
        payRefundWrapService.rejectRefund(reject);
        payRefundWrapService.markRefund(picked(offline));
        deliver();

        assertThat(jdbc.queryForObject("select fail_reason from pay_refund_record where refund_num = ?", String.class,
                refused)).isEqualTo("信息不全");
        assertThat(orderCentre.refundOrder(refused).getRefundStatus()).isEqualTo(RefundStatusEnum.REFUSE.getValue());
        PayOrder payOrder = payOrderMapper.queryByOrderNo(orderNo);
        // Only the offline refund counts: 6000 order-centre units are stored as 60. That is less
        // than the 10000 paid, so the order is partly refunded and stays paid.
        assertThat(payOrder.getOfflineRefundAmount()).isEqualTo(60L);
        assertThat(payOrder.getRefundStatus()).isEqualTo(RefundStatusEnum.PART_REFUND.getValue());
        assertThat(payOrder.getPayStatus()).isEqualTo(PayStatusEnum.PAID.getValue());
        assertThat(orderCentre.order(orderNo).getRefundAmount()).isEqualTo(6000L);
    }

    @Test
    void wrongTransferAccountFailsTheRefund() {
        String orderNo = paidOrder(100);
        String transNo = "TN" + System.nanoTime();
        orderRefundService.refund(refundReq(orderNo, transNo, 2, 5000L));
        payCentre.wrongAccount(transNo);
        deliver();
        assertThat(jdbc.queryForObject("select refund_status from pay_refund_record where refund_num = ?",
                Integer.class, transNo)).isEqualTo(RefundStatusEnum.FAIL.getValue());
        assertThat(orderCentre.refundOrder(transNo).getRefundFailReason()).isEqualTo("转账账户有误");

        // Reusing the same transfer number with updateTransferAccount set makes this a
        // resubmission, and it clears the earlier fail reason.
        var change = refundReq(orderNo, transNo, 2, 5000L);
        change.setUpdateTransferAccount(true);
        change.setAccount("lisi2@alipay.test");
        assertThat(orderRefundService.refund(change).isSuccess()).isTrue();
        assertThat(orderCentre.refundOrder(transNo).getRefundFailReason()).isEmpty();
    }
}
