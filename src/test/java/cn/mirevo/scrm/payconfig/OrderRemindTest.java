package cn.mirevo.scrm.payconfig;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.customer.center.dto.ApprovalMsgDto;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The order reminders reach their member as WeChat Work application messages. */
class OrderRemindTest extends PaymentTestBase {

    static final String WEWORK = "http://127.0.0.1:18082";

    @Test
    void payTimeoutAndRefundApprovalRemindTheMember() throws Exception {
        openPay();
        String num = jdbc.queryForObject("select wework_user_num from user where id = ?", String.class, user.getId());
        jdbc.update("insert into wework_user(biz_id, corp_id, num, name, wework_user_id) values (?, ?, ?, '张三', 'zhangsan')",
                user.getBizId(), user.getCorpId(), num);
        // no app in the corp yet: the pay-success reminder fails, the payment goes through
        String paid = paidOrder(100);
        assertThat(orderCentre.order(paid).getPaidAmount()).isEqualTo(10000L);

        HttpRequest app = HttpRequest.newBuilder(URI.create(WEWORK + "/standin/app?corpid=" + user.getCorpId()))
                .POST(HttpRequest.BodyPublishers.noBody()).build();
        String secret = new ObjectMapper().readTree(HttpClient.newHttpClient().send(app, HttpResponse.BodyHandlers.ofString()).body())
                .get("secret").asText();
        jdbc.update("insert into wework_corp(corp_id, name, agent_id, secret) values (?, 'corp', 1000002, ?)", user.getCorpId(), secret);

        String orderNo = newOrder(100);
        pay(orderNo, 100, 100);
        jdbc.update("update pay_record set create_time = now() - interval 32 minute where order_num = ?", orderNo);
        orderPayService.handleOrderPayTimeout();

        ApprovalMsgDto approval = new ApprovalMsgDto();
        approval.setBizId(user.getBizId());
        approval.setOrderNo(orderNo);
        approval.setRefundNum("RF" + orderNo);
        approval.setRefundAmount(50L);
        approval.setOpUserId(user.getId());
        approval.setApprovalUserId(user.getId());
        orderRefundService.refundApprovalRemind(approval);

        JsonNode sent = new ObjectMapper().readTree(new URL(WEWORK + "/standin/sent?corpid=" + user.getCorpId())).get("messages");
        assertThat(sent).hasSize(2).allSatisfy(m -> assertThat(m.get("touser").asText()).isEqualTo("zhangsan"));
        assertThat(sent.get(0).get("text").get("content").asText()).contains(orderNo, "已超时未支付");
        assertThat(sent.get(1).get("text").get("content").asText()).contains("RF" + orderNo, "请审批");
    }
}
