/*
 * Seeds one corp's SCRM tables through jdbc, then runs each backfill job of the data-init service.
 * It checks what reaches the customer-centre and CRM beans and the contact endpoint of the corp's
 * messaging gateway. seed() must run first: it creates a business whose package list includes CRM,
 * one member, two contacts and the rows each job reads. The jobs run one after another in one
 * test. After each call, await() retries a check until it holds, since results can show up later.
 * Later steps read customer numbers that the contact job assigned, so the steps must keep their
 * order.
 */
package cn.mirevo.scrm.initData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.crm.common.service.standin.CrmLeadsServiceStandIn;
import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.service.standin.CustomerCenterStandIn;
import cn.mirevo.scrm.WeworkTest;
import cn.mirevo.scrm.initData.service.CustomerCenterDataInitService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * One corp's SCRM data (contacts, fans, plan reports, radar, forms, meetings, follow records,
 * remark mobiles) backfilled into the customer centre, job by job.
 */
class CustomerCenterDataInitTest extends WeworkTest {

    @Autowired
    private CustomerCenterDataInitService service;
    @Autowired
    private CustomerCenterStandIn cc;
    @Autowired
    private CrmLeadsServiceStandIn crm;

    private long bizId;

    private void sql(String sql, Object... args) {
        jdbc.update(sql, args);
    }

    /**
     * Highest id in the table, read right after an insert to get the id of the row just added.
     */
    private long id(String table) {
        return jdbc.queryForObject("select max(id) from " + table, Long.class);
    }

    /**
     * Returns null until the contact job has given the contact a customer number.
     */
    private String num(String contactId) {
        return jdbc.queryForObject("select customer_num from wework_contact where corp_id = ? and contact_id = ?",
                String.class, corpId, contactId);
    }

    /**
     * Counts customer-centre events of one module type, for this business only.
     */
    private long events(int moduleType) {
        return cc.getEvents().stream().filter(e -> e.getBizId() == bizId)
                .filter(e -> e.getEventData().getModule().getType() == moduleType).count();
    }

    private void seed() throws Exception {
        sql("insert into `package`(name, system_id) values ('CRM', 2)");
        // The package list holds the new package's id followed by x; for example, 12 gives "12,x".
        sql("insert into business_customer(num, corp_id, pkg_ids, is_deleted) values ('B9', ?, ?, 0)", corpId, id("`package`") + ",x");
        // The business id is the id of the business_customer row just inserted.
        bizId = id("business_customer");
        sql("insert into wework_user(biz_id, corp_id, num, wework_user_id, name) values (?, ?, ?, 'zhangsan', '张三')",
                bizId, corpId, "U" + bizId);
        sql("insert into wework_contact(biz_id, corp_id, contact_id, name, mobile, is_deleted) values (?, ?, 'wmA', '客户A', "
                + "'13700000001', 0), (?, ?, 'wmB', '客户B', null, 0)", bizId, corpId, bizId, corpId);
        for (String c : List.of("wmA", "wmB")) {
            sql("insert into wework_contact_relation(biz_id, corp_id, contact_id, wework_user_id, is_deleted) "
                    + "values (?, ?, ?, 'zhangsan', 0)", bizId, corpId, c);
            // Registers each contact with the member at the gateway, so the remark-mobile sync
            // later finds wmA there.
            wework("POST", "/standin/contact?corpid=" + corpId + "&userid=zhangsan&external_userid=" + c, null);
        }
        sql("insert into corp_agent_token(corp_id, secret) values (?, ?)", corpId, newAppSecret());
        sql("insert into wework_contact_tag(biz_id, corp_id, contact_id, wework_user_id, tag_id) values (?, ?, 'wmA', "
                + "'zhangsan', 'etT1')", bizId, corpId);
        sql("insert into customer_stage_reason(biz_id, corp_id, reason) values (?, ?, '意向强')", bizId, corpId);
        // Stage 5 with the reason 意向强, which the stage job must pass on as the stage reason.
        sql("insert into wework_contact_stage(biz_id, corp_id, contact_id, wework_user_num, stage_id, stage_reason_id, "
                + "status) values (?, ?, 'wmA', ?, 5, ?, 1)", bizId, corpId, "U" + bizId, id("customer_stage_reason"));
        sql("insert into official_account_fans(biz_id, corp_id, app_id, open_id, unique_id) values (?, ?, 'wxapp', "
                + "?, ?)", bizId, corpId, "oF" + bizId, "F" + bizId);
        sql("insert into official_account_fans_tag(official_account_fans_id, official_account_tag_id) values (?, '101')", "F" + bizId);
        sql("insert into marketing_plan(biz_id, corp_id, num, name, type) values (?, ?, 'P1', '春招', 1)", bizId, corpId);
        sql("insert into marketing_channel(biz_id, corp_id, plan_id, channel_id, num) values (?, ?, ?, 9, ?)",
                bizId, corpId, id("marketing_plan"), "CH" + bizId);
        // Three short links. The s one points to the channel page for CH plus bizId; the S and D
        // ones are the radar and form share nums used below.
        sql("insert into oauth_short_url(short_url, origin_url) values (?, ?), (?, 'http://page/radar'), "
                + "(?, 'http://page/form')", "s" + bizId, "http://127.0.0.1:8080/h5/marketing/channel?num=CH" + bizId,
                "S" + bizId, "D" + bizId);
        sql("insert into marketing_channel_report(biz_id, corp_id, plan_id, channel_id, contact_id, create_time) "
                + "values (?, ?, ?, 9, 'wmA', now())", bizId, corpId, id("marketing_plan"));
        sql("insert into marketing_radar(biz_id, corp_id, num, title) values (?, ?, 'RD1', '雷达')", bizId, corpId);
        sql("insert into marketing_radar_share_detail(num, biz_id, share_wework_user_num, share_user_id) "
                + "values (?, ?, ?, 7)", "S" + bizId, bizId, "U" + bizId);
        sql("insert into marketing_radar_access_log(num, biz_id, corp_id, uniq_id, marketing_radar_num, "
                + "marketing_radar_share_num, create_time) values ('RA1', ?, ?, 'cookie1', 'RD1', ?, now())", bizId, corpId, "S" + bizId);
        sql("insert into dynamic_form(biz_id, corp_id, num, name) values (?, ?, 'DF1', '报名表')", bizId, corpId);
        sql("insert into dynamic_form_share(num, biz_id, wework_user_num, user_id) values (?, ?, ?, 7)",
                "D" + bizId, bizId, "U" + bizId);
        // The form access row takes the customer number that the customer centre returns for
        // cookie2.
        sql("insert into dynamic_form_access_log(num, biz_id, corp_id, customer_num, dynamic_form_num, "
                + "dynamic_form_share_num, submit, create_time, update_time) values (?, ?, ?, ?, 'DF1', ?, 1, now(), now())",
                "DA" + bizId, bizId, corpId, cc.getCustomerNumByH5Cookie(bizId, "cookie2"), "D" + bizId);
        sql("insert into dynamic_form_submit(biz_id, access_num, form_key, form_value) values (?, ?, '姓名', '王五')",
                bizId, "DA" + bizId);
        sql("insert into meeting(biz_id, corp_id, num, title, type) values (?, ?, 'M1', '直播课', 1)", bizId, corpId);
        // Two join logs of 30 and 90 give a total of 120, a maximum of 90 and two joins, as
        // asserted at the end.
        for (int duration : new int[] {30, 90}) {
            sql("insert into meeting_join_quit_log(biz_id, corp_id, meeting_id, contact_id, wework_user_num, bjy_number, "
                    + "join_time, quit_time, duration, channel_id) values (?, ?, ?, 'wmA', ?, 'b1', now(), now(), ?, -1)",
                    bizId, corpId, id("meeting"), "U" + bizId, duration);
        }
        sql("insert into follow_record(biz_id, corp_id, wework_user_num, wework_contact_id, type, params, create_time) "
                + "values (?, ?, ?, 'wmA', 3, '{\"followInfo\":{\"remark\":\"回访\"}}', now())", bizId, corpId, "U" + bizId);
        sql("insert into channel(biz_id, name, code) values (0, '企业微信', 'qy_weixin')");
        // Three remark mobiles for wmB, in insert order; the mobile fix is expected to keep
        // 13600000002 at index 1.
        for (String m : List.of("13600000001", "13600000002", "13600000003")) {
            sql("insert into wework_contact_mobile(biz_id, corp_id, contact_id, wework_user_id, remark_mobile) "
                    + "values (?, ?, 'wmB', 'zhangsan', ?)", bizId, corpId, m);
        }
    }

    @Test
    void backfillEachJob() throws Exception {
        seed();
        // an unknown corp in the list fails on its own; the corp after it is still done
        service.initWeworkContactByCorpId("wwnobody," + corpId);
        // Waits for wmB's details and wmA's stage, which shows the job reached the seeded corp
        // after the unknown one.
        await(() -> cc.getDetails().containsKey(String.valueOf(num("wmB"))) && cc.getStages().containsKey(num("wmA")));
        String a = num("wmA");
        // Tags are kept by customer number, then by member number.
        assertEquals(List.of("etT1"), cc.getTags().get(a).get("U" + bizId));
        assertEquals("意向强", cc.getStages().get(a).getStageReason());
        assertTrue(cc.getBindings().get(num("wmB")).containsKey("U" + bizId));
        // Leads are keyed by corp id and mobile. Only wmA has a mobile, so only wmA can become a
        // lead.
        assertTrue(crm.getLeads().containsKey(corpId + "|13700000001"), "CRM is open: the contact's mobile is a lead");

        service.initOfficialFansByCorpId(corpId);
        await(() -> jdbc.queryForObject("select customer_num from official_account_fans where corp_id = ?", String.class, corpId) != null);
        String fan = jdbc.queryForObject("select customer_num from official_account_fans where corp_id = ?", String.class, corpId);
        await(() -> cc.getTags().containsKey(fan));
        // Fan tags are kept under an empty member key.
        assertEquals(List.of("101"), cc.getTags().get(fan).get(""));

        service.initChannelReportByCorpId(corpId);
        service.initRadarByCorpId(corpId);
        service.initFormByCorpId(corpId);
        service.initMeetingByCorpId(corpId);
        // Module types 1 to 4 come from the channel report, radar, form and meeting jobs. The
        // meeting gives two events because it has two join logs.
        await(() -> events(1) == 1 && events(2) == 1 && events(3) == 1 && events(4) == 2);
        CustomerEventReq plan = cc.getEvents().stream().filter(e -> e.getBizId() == bizId
                && e.getEventData().getModule().getType() == 1).findFirst().orElseThrow();
        assertEquals(a, plan.getCustomerNum());
        // The short link in the event is built from the host and the s short code seeded above.
        assertEquals("http://127.0.0.1:8080/s/s" + bizId, plan.getEventData().getPage().getShortUrl());
        assertEquals(a, jdbc.queryForObject("select customer_num from marketing_channel_report where corp_id = ?", String.class, corpId));

        service.initFollowRecordByCorpId(corpId);
        // Running the whole-corp follow job and then the single-id follow job for the same record
        // yields two follow entries.
        service.initFollowRecordByCorpIdAndId(corpId, id("follow_record"));
        await(() -> cc.getFollows().stream().filter(f -> f.getBizId() == bizId && "回访".equals(f.getFollowContent())).count() == 2);

        service.hotfixWeworkContactMobileData(corpId);
        await(() -> cc.getMobiles().containsKey(num("wmB")));
        assertEquals("13600000002", cc.getMobiles().get(num("wmB"))[1]);
        // The third remark mobile is kept as a number entry keyed by business and mobile.
        await(() -> cc.getNumbers().containsKey(bizId + "|mobile:13600000003"));

        ModMobileReq mobile = new ModMobileReq();
        mobile.setCustomerNum(a);
        mobile.setMobile1("13500000009");
        // Changes wmA's mobile in the customer centre first; the sync must then leave exactly one
        // remark mobile on the contact.
        cc.modCustomerMobiles(mobile);
        service.syncCustomerMobileToWework(corpId);
        String read = "/standin/contact?corpid=" + corpId + "&userid=zhangsan&external_userid=wmA";
        await(() -> {
            try {
                return wework("GET", read, null).get("remark_mobiles").size() == 1;
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so the error is wrapped.
                throw new IllegalStateException(e);
            }
        });

        sql("insert into wework_contact_tag(biz_id, corp_id, contact_id, wework_user_id, tag_id) values (?, ?, 'wmA', "
                + "'zhangsan', 'etT2')", bizId, corpId);
        // After a second tag is added, the tag sync must bring wmA's tags for the member to two.
        service.syncWeworkTag(corpId);
        await(() -> cc.getTags().get(a).get("U" + bizId).size() == 2);

        service.syncMeetingJoinQuitLog(corpId);
        await(() -> jdbc.queryForObject("select count(*) from meeting_customer_info where biz_id = ?", Integer.class, bizId) == 1);
        Map<String, Object> info = jdbc.queryForMap("select * from meeting_customer_info where biz_id = ?", bizId);
        // The meeting summary row holds the total, maximum and count from the two join logs, and
        // the contact's name.
        assertEquals(List.of(120, 90, 2, "客户A"), List.of(info.get("total_duration"), info.get("max_duration"),
                info.get("join_count"), info.get("name")));
    }
}
