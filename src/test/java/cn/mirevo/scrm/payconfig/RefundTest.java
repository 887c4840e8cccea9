/*
 * Walks one refund along its full path. The refund is requested, and a duplicate request and an
 * over-limit request are refused. The refund is then listed, its amount calculated, a verify code
 * sent to the user's mobile, and the refund paid from the audit console. After deliver, the test
 * checks the refund's status on both sides and the resulting batch with its details.
 */
package cn.mirevo.scrm.payconfig;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.pay.business.dto.response.BaseResponse;
import cn.mirevo.scrm.payconfig.dto.req.refund.ManualRefundReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.PayRefundCalReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundBatchItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundBatchQuery;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundDetailItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundDetailQuery;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundListItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundListReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.VerifyCodeReq;
import cn.mirevo.scrm.payconfig.service.PayRefundWrapService;

import com.kuaike.scrm.dal.payorder.mapper.PayOrderMapper;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class RefundTest extends PaymentTestBase {

    @Autowired
    private PayRefundWrapService payRefundWrapService;
    @Autowired
    private PayOrderMapper payOrderMapper;

    @BeforeEach
    void open() {
        openPay();
    }

    @Test
    void refundCalculateListPayAndBatch() {
        String orderNo = paidOrder(100);
        String refundNo = "RN" + System.nanoTime();
        BaseResponse resp = orderRefundService.refund(refundReq(orderNo, refundNo, 1, 3000L));
        assertThat(resp.isSuccess()).isTrue();
        // Submitting the same refund number again returns null rather than a response.
        assertThat(orderRefundService.refund(refundReq(orderNo, refundNo, 1, 3000L))).isNull();
        // 3000 of the 10000 is already claimed, so 7000 is left and 9000 is over the limit.
        assertThat(orderRefundService.refund(refundReq(orderNo, "RN" + System.nanoTime(), 1, 9000L)).getMsg())
                .isEqualTo("退款金额超过可退金额");

        List<RefundListItem> list = payRefundWrapService.refundList(new RefundListReq());
        // Only the first refund is listed, because the over-limit request left no record.
        assertThat(list).hasSize(1);
        assertThat(list.get(0).getBizRefundNum()).isEqualTo(refundNo);
        assertThat(list.get(0).getCustomerName()).isEqualTo("李四");
        assertThat(list.get(0).getCustomerNum()).isNotBlank();
        assertThat(list.get(0).getRefundOperatorName()).isEqualTo("张三");

        ManualRefundReq pick = picked(refundNo);
        PayRefundCalReq cal = new PayRefundCalReq();
        cal.setQuery(pick.getQuery());
        // The picked 3000 order-centre units come out as 30.
        assertThat(payRefundWrapService.calRefund(cal).getTotalAmount()).isEqualTo(30L);
        VerifyCodeReq code = new VerifyCodeReq();
        code.setMsgType(1);
        payRefundWrapService.sendVerifyCode(code);
        pick.setSmsVerify(payAudit.sentCode(user.getMobile()));
        payRefundWrapService.manualRefund(pick);
        deliver();

        assertThat(jdbc.queryForObject("select refund_status from pay_refund_record where refund_num = ?",
                Integer.class, refundNo)).isEqualTo(RefundStatusEnum.REFUNDED.getValue());
        // 3000 refunded of the 10000 paid gives a partial refund.
        assertThat(payOrderMapper.queryByOrderNo(orderNo).getRefundStatus()).isEqualTo(RefundStatusEnum.PART_REFUND.getValue());
        assertThat(orderCentre.order(orderNo).getRefundAmount()).isEqualTo(3000L);
        assertThat(orderCentre.refundOrder(refundNo).getRefundSerialNo()).startsWith("WXRF");

        List<RefundBatchItem> batches = payRefundWrapService.refundBatchList(new RefundBatchQuery());
        assertThat(batches).hasSize(1);
        // The batch reports its success amount as the string "30", in the same units as the
        // calculation.
        assertThat(batches.get(0).getSuccessAmount()).isEqualTo("30");
        RefundDetailQuery detailQuery = new RefundDetailQuery();
        detailQuery.setRefundBatchNum(batches.get(0).getBatchNum());
        List<RefundDetailItem> details = payRefundWrapService.refundBatchDetail(detailQuery);
        assertThat(details).extracting(RefundDetailItem::getBizRefundNum).containsExactly(refundNo);
        assertThat(details.get(0).getPayRefundDetails()).hasSize(1);
    }
}
