/*
 * Gives each test instance its own business id and derives the hosted account id, member number
 * and corp id from it, so tests sharing one database do not read each other's rows. Helpers write
 * seed rows with JdbcTemplate, set the logged-in member and build incoming messages. seedAccount()
 * with no arguments also opens the app and reloads the account cache, so it has to run before
 * anything looks the account up.
 */
package cn.mirevo.scrm.vip;

import cn.mirevo.scrm.vip.cache.service.impl.FriendKeywordCacheServiceImpl;
import cn.mirevo.scrm.vip.cache.service.impl.WeworkAccountCacheServiceImpl;
import cn.mirevo.standin.link.LinkMessageStandIn;

import com.kuaike.common.dto.resp.Node;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.UserRoleRespDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Boots the program and seeds what a business with one hosted account has: the member (its number
 * and digit id), the opened account as its device reports it, and the open marketing app.
 */
@SpringBootTest
public abstract class VipTest {

    /**
     * The starting value depends on the clock, so reruns against the same database use new ids.
     * For a clock of 1,234,567,890,123 ms the remainder is 67,890,123 and the first id is
     * 6,789,012,301. Each test instance and each built message take the next value.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 100);

    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected LinkMessageStandIn link;
    @Autowired
    protected WeworkAccountCacheServiceImpl accountCache;
    @Autowired
    protected FriendKeywordCacheServiceImpl keywordCache;

    /**
     * JUnit creates a new instance for each test method, so each test gets its own business.
     */
    protected final long bizId = SEQ.incrementAndGet();
    /** The hosted account's digit id and the number of the member it belongs to. */
    protected final String robot = "r" + bizId;
    protected final String userNum = "u" + bizId;
    protected final String corpId = "corp" + bizId;

    protected void seedAccount() {
        // The cache is told of a new version and refreshed at once, so lookups see the account
        // without waiting for the scheduler.
        seedAccount(bizId, robot, userNum);
        jdbc.update("insert into app_bindings(biz_id, app_code, is_open) values (?, 'yingxiaobao', 1)", bizId);
        accountCache.newVersion();
        accountCache.refresh();
    }

    /**
     * The member row keeps this instance's corp id even when another business is passed, while the
     * account row's corp is "cd" plus the business id. The member's user id is "uid" plus its
     * number.
     */
    protected void seedAccount(long biz, String weworkId, String num) {
        jdbc.update("insert into wework_user(biz_id, corp_id, num, name, wework_user_id, wework_digit_id, status) values (?, ?, ?, ?, ?, ?, 1)",
                biz, corpId, num, "member " + num, "uid" + num, weworkId);
        jdbc.update("insert into vip_wework_authorize_account(biz_id, corp_id, wework_user_num) values (?, ?, ?)", biz, corpId, num);
        jdbc.update("insert into vip_wework_account(biz_id, corp_id, wework_id, wework_user_num, nickname) values (?, ?, ?, ?, ?)",
                biz, "cd" + biz, weworkId, num, "robot " + weworkId);
    }

    /** Paid seats of the corp: the first opening, ending in the given days. */
    protected void seats(int count, int days) {
        // The end time uses a long multiplier, so large day counts do not overflow int.
        jdbc.update("insert into vip_wework_setting(num, biz_id, corp_id, add_type, vip_count, end_time) values (?, ?, ?, 1, ?, ?)",
                "s" + bizId, bizId, corpId, count, new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    protected void setting(String name, String value) {
        jdbc.update("insert into system_setting(biz_id, name, value) values (?, ?, ?)", bizId, name, value);
    }

    protected void login() {
        CurrentUserInfo user = new CurrentUserInfo();
        // The logged-in user id is the business id plus one, and the managed node id is the
        // business id. The user row uses insert ignore, so a repeated login does not fail on its
        // id.
        user.setId(bizId + 1);
        user.setBizId(bizId);
        user.setCorpId(corpId);
        user.setUserNodeId(7L);
        user.setName("user " + bizId);
        user.setWeworkUserNum(userNum);
        user.setWeworkUserId("uid" + userNum);
        UserRoleRespDto role = new UserRoleRespDto();
        Node node = new Node();
        node.setId(bizId);
        role.setManageNodes(List.of(node));
        user.setCurRole(role);
        LoginUtils.setCurrentUser(user);
        jdbc.update("insert ignore into user(id, name, num, biz_id, node_id, is_admin) values (?, ?, ?, ?, ?, 1)",
                user.getId(), user.getName(), "un" + user.getId(), bizId, bizId);
    }

    /** A message as the device platform reports it, sent now by the sender into the chat conId. */
    protected WeworkMessage message(int conType, String conId, String senderId, int contentType, String content) {
        WeworkMessage m = new WeworkMessage();
        // Request ids draw on the same counter as business ids, so each is new within a run. Every
        // built message sits on the hosted account and is flagged external.
        m.setRequestId("req" + SEQ.incrementAndGet());
        m.setUniqueId(m.getRequestId());
        m.setAppInfo("app" + m.getRequestId());
        m.setWeworkId(robot);
        m.setConType(conType);
        m.setConId(conId);
        m.setSenderId(senderId);
        m.setExternalFlag(1);
        m.setSendTime(new Date());
        m.setContentType(contentType);
        m.setContent(content);
        return m;
    }
}
