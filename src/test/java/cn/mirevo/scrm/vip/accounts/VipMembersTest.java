/*
 * Opens members as hosted accounts through VipSettingService, using two seats and three seeded
 * members, of whom only member a's device is logged in. It checks the seat limit and the list with
 * each member's status. It then checks that opening a smaller selection drops the other member and
 * bans its device. Finally it registers the corp with an app secret and checks that sendOauthUrl
 * sends exactly one text message, to member a, with the agent id in its content.
 */
package cn.mirevo.scrm.vip.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.scrm.vip.VipTest;
import cn.mirevo.scrm.vip.dto.OpenVipUserListDto;
import cn.mirevo.scrm.vip.dto.OpenVipUserReq;
import cn.mirevo.scrm.vip.dto.SelectOpenUserDto;
import cn.mirevo.scrm.vip.dto.UserVipStatusDto;
import cn.mirevo.scrm.vip.service.VipSettingService;
import cn.mirevo.scrm.vip.service.VipWeworkService;
import cn.mirevo.standin.link.LinkDeviceStandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kuaike.common.exception.BusinessException;

import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/** Job 1: opening, listing and cancelling members as hosted accounts, their status, the invite. */
class VipMembersTest extends VipTest {

    @Autowired
    private VipSettingService vipSettingService;
    @Autowired
    private VipWeworkService vipWeworkService;
    @Autowired
    private LinkDeviceStandIn device;
    @Value("${wework.host}")
    private String weworkApi;

    @Test
    void openListCancelAndInvite() throws Exception {
        login();
        seats(2, 30);
        for (String m : List.of("a", "b", "c")) {
            // Each member's digit id is robot plus its letter, which is the id the device is
            // logged in under. Only "a" logs in.
            jdbc.update("insert into wework_user(biz_id, corp_id, num, name, wework_user_id, wework_digit_id) values (?, ?, ?, ?, ?, ?)",
                    bizId, corpId, userNum + m, "member " + m, "uid" + m + bizId, robot + m);
        }
        device.login(robot + "a");

        // Three members are refused with BusinessException, while two are accepted.
        assertThrows(BusinessException.class, () -> vipSettingService.openVipUser(select("a", "b", "c")));
        vipSettingService.openVipUser(select("a", "b"));
        List<OpenVipUserListDto> list = vipSettingService.list(new OpenVipUserReq());
        assertEquals(2, list.size());
        // The list gives a first, with status 1 because its device is online, and b second, with
        // status 0.
        assertEquals(1, list.get(0).getStatus());
        assertEquals(0, list.get(1).getStatus());
        UserVipStatusDto status = vipWeworkService.getUserVipStatus(bizId, userNum + "a");
        assertEquals(1, status.getIsOpenVip());
        assertEquals(1, status.getStatus());

        // Opening only a leaves one listed member, and b's device is banned.
        vipSettingService.openVipUser(select("a"));
        assertEquals(1, vipSettingService.list(new OpenVipUserReq()).size());
        assertTrue(device.isBanned(robot + "b"));

        // sendOauthUrl reads the corp's name, agent id and app secret from this row.
        jdbc.update("insert into wework_corp(corp_id, name, agent_id, secret) values (?, 'corp', 1000002, ?)", corpId, appSecret());
        vipSettingService.sendOauthUrl(List.of(userNum + "a"));
        JsonNode sent = new ObjectMapper().readTree(new URL(weworkApi + "/standin/sent?corpid=" + corpId)).get("messages");
        assertEquals(1, sent.size());
        assertEquals("uid" + "a" + bizId, sent.get(0).get("touser").asText());
        // The message goes to the member's WeChat Work user id, and its content carries the agent
        // id 1000002 from the corp row.
        assertTrue(sent.get(0).get("text").get("content").asText().contains("agentid=1000002"));
    }

    private SelectOpenUserDto select(String... members) {
        SelectOpenUserDto dto = new SelectOpenUserDto();
        // Turns letters into the member nums userNum + letter used by the seeded rows.
        dto.setWeworkUserNums(java.util.Arrays.stream(members).map(m -> userNum + m).collect(java.util.stream.Collectors.toList()));
        return dto;
    }

    /** A corp admin creates the corp's own application and copies its secret. */
    private String appSecret() throws Exception {
        // Sends a bodiless POST and returns the "secret" field of the JSON reply.
        HttpRequest create = HttpRequest.newBuilder(URI.create(weworkApi + "/standin/app?corpid=" + corpId))
                .POST(HttpRequest.BodyPublishers.noBody()).build();
        return new ObjectMapper().readTree(HttpClient.newHttpClient().send(create, HttpResponse.BodyHandlers.ofString()).body())
                .get("secret").asText();
    }
}
