/*
 * Walks one transfer along its full path. A type 2 refund request creates a transfer, which is
 * then found by order number and selected by its request id. The test calculates the amount and
 * sends a verify code keyed by corp and account. After the transfer is submitted and deliver runs,
 * it checks the refund status, the serial prefix and the one resulting batch.
 */
package cn.mirevo.scrm.payconfig;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.scrm.payconfig.dto.req.refund.VerifyCodeReq;
import cn.mirevo.scrm.payconfig.dto.req.trans.ManualTransReq;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchItemDto;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchItemQuery;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchListQuery;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransItemDto;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransListCalReq;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransListQueryReq;
import cn.mirevo.scrm.payconfig.service.PayRefundWrapService;
import cn.mirevo.scrm.payconfig.service.PayTransWrapService;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TransferTest extends PaymentTestBase {

    @Autowired
    private PayTransWrapService payTransWrapService;
    @Autowired
    private PayRefundWrapService payRefundWrapService;

    @BeforeEach
    void open() {
        openPay();
    }

    @Test
    void transferCalculateListPayAndBatch() {
        String orderNo = paidOrder(100);
        String transNo = "TN" + System.nanoTime();
        // Type 2 sends 5000 of the order's 10000 to the account named in refundReq, not back along
        // the pay channel.
        assertThat(orderRefundService.refund(refundReq(orderNo, transNo, 2, 5000L)).isSuccess()).isTrue();

        TransListQueryReq query = new TransListQueryReq();
        query.setOrderNumQuery(orderNo);
        List<TransItemDto> list = payTransWrapService.queryList(query);
        assertThat(list).hasSize(1);
        assertThat(list.get(0).getBizTransNum()).isEqualTo(transNo);
        assertThat(list.get(0).getReceiveAccount()).isEqualTo("lisi@alipay.test");
        assertThat(list.get(0).getCustomerName()).isEqualTo("李四");

        // Selecting by the listed request id narrows the calculation and submission to this one
        // transfer.
        query.setSelectedRequestId(Collections.singletonList(list.get(0).getRequestId()));
        TransListCalReq cal = new TransListCalReq();
        cal.setQuery(query);
        // 5000 order-centre units come out as the string "50".
        assertThat(payTransWrapService.queryCal(cal).getTotalAmount()).isEqualTo("50");
        ManualTransReq pick = new ManualTransReq();
        pick.setQuery(query);
        VerifyCodeReq code = new VerifyCodeReq();
        code.setMsgType(0);
        payRefundWrapService.sendVerifyCode(code);
        pick.setSmsVerify(payAudit.sentCode(user.getCorpId() + ":" + user.getWeworkUserId()));
        payTransWrapService.submitTrans(pick);
        deliver();

        assertThat(jdbc.queryForObject("select refund_status from pay_refund_record where refund_num = ?",
                Integer.class, transNo)).isEqualTo(RefundStatusEnum.REFUNDED.getValue());
        assertThat(orderCentre.refundOrder(transNo).getRefundSerialNo()).startsWith("ALITF");

        List<TransBatchItemDto> batches = payTransWrapService.queryTransBatchList(new TransBatchListQuery());
        assertThat(batches).hasSize(1);
        // One successful item in one batch, and it belongs to this order.
        assertThat(batches.get(0).getSuccessCount()).isEqualTo(1);
        TransBatchItemQuery itemQuery = new TransBatchItemQuery();
        itemQuery.setTransBatchNum(batches.get(0).getBatchNum());
        assertThat(payTransWrapService.queryTransBatchItems(itemQuery)).extracting(TransItemDto::getOrderNum)
                .containsExactly(orderNo);
    }
}
