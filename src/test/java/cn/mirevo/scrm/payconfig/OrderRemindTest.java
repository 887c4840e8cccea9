package cn.mirevo.scrm.payconfig;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.customer.center.dto.ApprovalMsgDto;
import cn.mirevo.scrm.WeworkTest;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** The order reminders reach their member as WeChat Work application messages. */
class OrderRemindTest extends PaymentTestBase {

    @Test
    void payTimeoutAndRefundApprovalRemindTheMember() throws Exception {
        openPay();
        String num = jdbc.queryForObject("select wework_user_num from user where id = ?", String.class, user.getId());
        jdbc.update("insert into wework_user(biz_id, corp_id, num, name, wework_user_id) values (?, ?, ?, '张三', 'zhangsan')",
                user.getBizId(), user.getCorpId(), num);
        // no app in the corp yet: the pay-success reminder fails, the payment goes through
        String paid = paidOrder(100);
        // newOrder multiplies by 100, so a total of 100 SCRM units is 10000 in the order centre,
        // and all of it is paid.
        assertThat(orderCentre.order(paid).getPaidAmount()).isEqualTo(10000L);

        String secret = WeworkTest.wework("POST", "/standin/app?corpid=" + user.getCorpId(), null).get("secret").asText();
        jdbc.update("insert into wework_corp(corp_id, name, agent_id, secret) values (?, 'corp', 1000002, ?)", user.getCorpId(), secret);

        String orderNo = newOrder(100);
        pay(orderNo, 100, 100);
        // Moving the pay record back 32 minutes puts this unpaid order past the timeout that
        // handleOrderPayTimeout checks next.
        jdbc.update("update pay_record set create_time = now() - interval 32 minute where order_num = ?", orderNo);
        orderPayService.handleOrderPayTimeout();

        ApprovalMsgDto approval = new ApprovalMsgDto();
        approval.setBizId(user.getBizId());
        approval.setOrderNo(orderNo);
        approval.setRefundNum("RF" + orderNo);
        approval.setRefundAmount(4500L);
        approval.setOpUserId(user.getId());
        approval.setApprovalUserId(user.getId());
        orderRefundService.refundApprovalRemind(approval);

        JsonNode sent = WeworkTest.wework("GET", "/standin/sent?corpid=" + user.getCorpId(), null).get("messages");
        // Exactly two messages are recorded, timeout first and approval second. The failed
        // pay-success reminder from before the app existed is not among them.
        assertThat(sent).hasSize(2).allSatisfy(m -> assertThat(m.get("touser").asText()).isEqualTo("zhangsan"));
        // A pay amount of 100 SCRM units is shown as 1.00元. The approval's 4500 order-centre units
        // appear below as 0.45元.
        assertThat(sent.get(0).get("text").get("content").asText()).contains(orderNo, "付款1.00元已超时未支付");
        assertThat(sent.get(1).get("text").get("content").asText()).contains("RF" + orderNo, "金额0.45元，请审批");
    }
}
