/*
 * Runs two tests for the settings service. The first buys three seats for ten days, checks the
 * open log and status, then expires a hosted account and checks that resetVipUser bans its device
 * and soft-deletes the account row. The second feeds one offline and one online event for a device
 * through OnOffLineMsgService, both to Elasticsearch and to the handler. It checks the stored
 * online flag, the two pushes to the manager's websocket session, and the online log, newest
 * first; an unknown member raises an error.
 */
package cn.mirevo.scrm.vip.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.link.common_dto.dto.OpBaseResponse;
import cn.mirevo.scrm.vip.VipTest;
import cn.mirevo.scrm.vip.dto.req.OnlineReq;
import cn.mirevo.scrm.vip.dto.resp.OnlineResp;
import cn.mirevo.scrm.vip.dto.resp.VipStatusResp;
import cn.mirevo.scrm.vip.service.OnOffLineMsgService;
import cn.mirevo.scrm.vip.service.VipSettingService;
import cn.mirevo.standin.link.LinkDeviceStandIn;
import cn.mirevo.standin.websocket.WebsocketStandIn;

import com.kuaike.common.exception.BusinessException;

import java.util.Date;
import java.util.List;

import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Job 3: the corp's open log and status, resetting expired members, the online log; job 4: a
 * device's online/offline events (stored in Elasticsearch on 127.0.0.1:9200, pushed to managers).
 */
class VipSettingsTest extends VipTest {

    @Autowired
    private VipSettingService vipSettingService;
    @Autowired
    private OnOffLineMsgService onOffLineMsgService;
    @Autowired
    private LinkDeviceStandIn device;
    @Autowired
    private WebsocketStandIn websocket;
    @Autowired
    private RestHighLevelClient es;
    @Value("${scrm.vip.elasticsearch.onOffLineMsg}")
    private String index;

    @Test
    void logStatusAndResetExpired() {
        login();
        seats(3, 10);
        // One purchase gives one open log entry, and the status reports its 3 seats and 10 days
        // left.
        assertEquals(1, vipSettingService.queryOpenLogList().size());
        VipStatusResp status = vipSettingService.queryOpenStatus();
        assertEquals(3, status.getVipCount());
        assertEquals(10L, status.getRemainDays());

        seedAccount();
        device.login(robot);
        // A num and an end_time one second in the past make this account expired, so resetVipUser
        // acts on it.
        jdbc.update("update vip_wework_authorize_account set num = ?, end_time = ? where wework_user_num = ?",
                "a" + bizId, new Date(System.currentTimeMillis() - 1000), userNum);
        vipSettingService.resetVipUser(corpId);
        assertTrue(device.isBanned(robot));
        // The row is marked is_deleted = 1 rather than removed.
        assertEquals(1, jdbc.queryForObject("select is_deleted from vip_wework_authorize_account where wework_user_num = ?",
                Integer.class, userNum));
    }

    @Test
    void onlineEventsAndLog() throws Exception {
        login();
        seedAccount();
        jdbc.update("update vip_wework_authorize_account set num = ? where wework_user_num = ?", "a" + bizId, userNum);
        // Ties the robot's account to user bizId + 1, the user the websocket session connects as,
        // so the pushes for this robot reach "acct" + bizId.
        jdbc.update("update vip_wework_account set user_id = ? where wework_id = ?", bizId + 1, robot);
        websocket.connect(bizId + 1, "acct" + bizId);
        long now = System.currentTimeMillis();
        // Sends type 0 and then type 1, one millisecond apart. Each event is indexed and then
        // handled, and the last one handled, type 1, leaves online at 1.
        for (int type = 0; type < 2; type++) {
            OpBaseResponse event = new OpBaseResponse();
            event.setRequestId("ev" + type + bizId);
            event.setBody("{\"bizId\":" + bizId + ",\"weworkId\":\"" + robot + "\",\"type\":" + type + ",\"time\":" + (now + type) + "}");
            onOffLineMsgService.insertIntoEs(event);
            onOffLineMsgService.handleOnline(event.getBody());
        }
        assertEquals(1, jdbc.queryForObject("select online from vip_wework_authorize_account where wework_user_num = ?",
                Integer.class, userNum));
        // The pushes arrive asynchronously; this waits up to 5 s for both.
        for (int i = 0; i < 50 && websocket.pushedTo("acct" + bizId).size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, websocket.pushedTo("acct" + bizId).size());

        // A refresh makes the just-indexed events searchable; without it the log could show fewer
        // than two.
        es.indices().refresh(new RefreshRequest(index), RequestOptions.DEFAULT);
        OnlineReq req = new OnlineReq();
        req.setWeworkUserNum(userNum);
        List<OnlineResp> log = vipSettingService.getOnlineLog(req);
        assertEquals(2, log.size());
        // The later event, type 1, is listed first.
        assertEquals(1, log.get(0).getType());
        req.setWeworkUserNum("nobody" + bizId);
        // A member num with no account raises BusinessException.
        assertThrows(BusinessException.class, () -> vipSettingService.getOnlineLog(req));
    }
}
