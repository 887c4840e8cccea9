/*
 * Drives the delete-friends service through one task's whole life: it validates and saves the
 * interval settings, creates a task for one selected contact, cancels it and retries it, then
 * makes it due, runs the deleting job and feeds back the device's result. Each step reads the rows
 * the step before it wrote, so the calls must run in this order. The detail has to be back at
 * status 0 before its time is moved into the past, and the job has to stamp a request id before
 * handleDelFriends can match the result to it.
 */
package cn.mirevo.scrm.vip.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.link.common_dto.dto.OpBaseResponse;
import cn.mirevo.scrm.vip.VipTest;
import cn.mirevo.scrm.vip.dto.req.VipDelContactSelectParam;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendCancelDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendDetailReqDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendListReqDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendRetryReqDto;
import cn.mirevo.scrm.vip.dto.resp.VipDelFriendTaskRespDto;
import cn.mirevo.scrm.vip.dto.resp.VipDelFriendsConfigDto;
import cn.mirevo.scrm.vip.service.VipDelFriendService;
import cn.mirevo.standin.link.LinkDeviceStandIn;

import com.kuaike.scrm.dal.wework.dto.WeworkUserContactDto;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 8: the delete-friends tool, its settings, the deleting job and the device's result. */
class VipDelFriendTest extends VipTest {

    @Autowired
    private VipDelFriendService delFriendService;
    @Autowired
    private LinkDeviceStandIn device;

    @Test
    void createCancelRetryDeleteAndResult() throws Exception {
        login();
        seedAccount();
        // Seeds two contacts for the robot, each with a digit-id row. The "d" ids link
        // vip_wework_contact to vip_wework_contact_digit_id, and the "wm" ids are the contact ids
        // that select() picks from.
        for (String c : List.of("1", "2")) {
            jdbc.update("insert into vip_wework_contact(biz_id, corp_id, wework_id, contact_id, nickname) values (?, ?, ?, ?, ?)",
                    bizId, "cd" + bizId, robot, "d" + c + bizId, "friend " + c);
            jdbc.update("insert into vip_wework_contact_digit_id(biz_id, corp_id, contact_id, wework_digit_id) values (?, ?, ?, ?)",
                    bizId, corpId, "wm" + c + bizId, "d" + c + bizId);
        }
        VipDelFriendsConfigDto config = new VipDelFriendsConfigDto();
        config.setMinDelFriendsInterval(30);
        // A maximum of 20 below a minimum of 30 is rejected with IllegalArgumentException, and
        // raising the maximum to 40 makes the pair valid, which the read-back confirms.
        config.setMaxDelFriendsInterval(20);
        assertThrows(IllegalArgumentException.class, () -> delFriendService.setDelFriendsConfig(config));
        config.setMaxDelFriendsInterval(40);
        delFriendService.setDelFriendsConfig(config);
        assertEquals(40, delFriendService.getDelFriendsConfig().getMaxDelFriendsInterval());

        // An empty string means the task was created. A second create for the same robot while
        // that task is pending returns a message saying the account is already in a delete-friends
        // task, rather than throwing.
        assertEquals("", delFriendService.create(select()));
        assertTrue(delFriendService.isGoingDelFriends(robot));
        assertTrue(delFriendService.create(select()).contains("已经处于删除好友的任务中"));
        List<VipDelFriendTaskRespDto> tasks = delFriendService.taskList(new VipDelFriendListReqDto());
        assertEquals(1, tasks.size());
        // Only "wm1" is selected, so the single task holds one detail that has not started.
        assertEquals(1, tasks.get(0).getNotStartCount());
        // The id from the task list is the taskId that cancel, detailList and retry all take.
        String taskNum = tasks.get(0).getId();

        VipDelFriendCancelDto cancel = new VipDelFriendCancelDto();
        cancel.setTaskId(taskNum);
        delFriendService.cancel(cancel);
        VipDelFriendDetailReqDto detailReq = new VipDelFriendDetailReqDto();
        detailReq.setTaskId(taskNum);
        // After cancel, the one detail row gives "取消删除" as its fail reason, and retry puts it back
        // to status 0.
        assertEquals("取消删除", delFriendService.detailList(detailReq).get(0).getFailReason());
        VipDelFriendRetryReqDto retry = new VipDelFriendRetryReqDto();
        retry.setTaskId(taskNum);
        delFriendService.retry(retry);
        assertEquals(0, delFriendService.detailList(detailReq).get(0).getStatus());

        // Moving expect_del_time one second into the past makes the detail due, and the robot's
        // device is logged in so the job has somewhere to send it.
        jdbc.update("update vip_tool_del_friend_detail set expect_del_time = now() - interval 1 second where biz_id = ?", bizId);
        device.login(robot);
        delFriendService.delFriends();
        String requestId = null;
        // The job finishes on its own; this polls up to 50 times at 100 ms, about 5 s.
        // max(request_id) stays null until a detail reaches status 1, so the loop stops at the
        // first id it finds.
        for (int i = 0; i < 50 && requestId == null; i++) {
            Thread.sleep(100);
            requestId = jdbc.queryForObject("select max(request_id) from vip_tool_del_friend_detail where biz_id = ? and status = 1",
                    String.class, bizId);
        }
        assertEquals(1, device.requestsOf(robot).size());
        // A response that carries only the request id is enough for handleDelFriends to move the
        // detail to status 2.
        OpBaseResponse result = new OpBaseResponse();
        result.setRequestId(requestId);
        delFriendService.handleDelFriends(result);
        assertEquals(2, delFriendService.detailList(detailReq).get(0).getStatus());
    }

    /**
     * Selects exactly one contact, "wm1" of this user, which is the first of the two seeded
     * contacts, so the second is never part of a task.
     */
    private VipDelContactSelectParam select() {
        WeworkUserContactDto contact = new WeworkUserContactDto();
        contact.setWeworkUserId(userNum);
        contact.setContactId("wm1" + bizId);
        VipDelContactSelectParam param = new VipDelContactSelectParam();
        param.setSelectContacts(List.of(contact));
        return param;
    }
}
