/*
 * Covers add-friend-by-phone tasks through the friend service, then the scheduled jobs that send
 * the requests to the device, mark them approved when a matching contact relation appears, and
 * close them when the operation log shows a refusal. Each test first logs in, seeds the account
 * and links the member row to the user id. The device and crm objects record the requests sent and
 * the phone bindings.
 */
package cn.mirevo.scrm.vip.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.link.service.contact.request.AddFriendByPhoneReq;
import cn.mirevo.scrm.vip.VipTest;
import cn.mirevo.scrm.vip.dto.req.OneClickAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendApplyReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendDetailReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendListReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAllocDto;
import cn.mirevo.scrm.vip.service.VipAddFriendService;
import cn.mirevo.scrm.vip.service.VipFriendService;
import cn.mirevo.crm.common.service.standin.CrmLeadsServiceStandIn;
import cn.mirevo.standin.link.LinkDeviceStandIn;

import com.kuaike.scrm.common.dto.addfriend.TelAndRemarkDto;
import com.kuaike.scrm.dal.teladdfriend.dto.VipAddFriendDetailDto;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job 5: add-friend-by-phone tasks of the hosted accounts; job 6: the jobs that send the requests,
 * see them approved and expire them.
 */
class VipAddFriendTest extends VipTest {

    @Autowired
    private VipFriendService vipFriendService;
    @Autowired
    private VipAddFriendService vipAddFriendService;
    @Autowired
    private LinkDeviceStandIn device;
    @Autowired
    private CrmLeadsServiceStandIn crm;

    /**
     * Phone numbers are built from the last eight digits of the business id, zero-padded. For
     * example, business id 1234567 gives "13901234567" and "13801234567".
     */
    private final String tel1 = "139" + String.format("%08d", bizId % 100_000_000);
    private final String tel2 = "138" + String.format("%08d", bizId % 100_000_000);

    @BeforeEach
    void member() {
        login();
        seedAccount();
        // Links the member to the logged-in user id, which is bizId plus one, and gives it a
        // vcode.
        jdbc.update("update wework_user set user_id = ?, vcode = 'v' where num = ?", bizId + 1, userNum);
    }

    @Test
    void tasksListDetailApplyAllocAndOneClick() {
        // A blank task name is rejected before the valid one is stored.
        VipAddFriendAddReqDto add = request("task " + bizId, tel1, tel2);
        add.setTaskName(" ");
        assertThrows(IllegalArgumentException.class, () -> vipFriendService.add(add));
        add.setTaskName("task " + bizId);
        vipFriendService.add(add);

        VipAddFriendListReqDto listReq = new VipAddFriendListReqDto();
        assertEquals(1, vipFriendService.taskList(listReq).size());
        assertEquals(2, vipFriendService.taskList(listReq).get(0).getImportTelCount());
        VipAddFriendDetailReqDto detailReq = new VipAddFriendDetailReqDto();
        detailReq.setNum(vipFriendService.taskList(listReq).get(0).getTaskNum());
        List<VipAddFriendDetailDto> details = vipFriendService.detailList(detailReq);
        assertEquals(2, details.size());
        // Querying with a detail number is expected to return just that one detail.
        detailReq.setNum(details.get(0).getDetailNum());
        assertEquals(1, vipFriendService.queryAddDetail(detailReq).size());

        // Both details are set to status 3 directly so that apply has something to reset; apply is
        // expected to put both back to 0.
        jdbc.update("update tel_add_friend_task_detail set status = 3 where biz_id = ?", bizId);
        VipAddFriendApplyReqDto apply = new VipAddFriendApplyReqDto();
        apply.setNums(details.stream().map(VipAddFriendDetailDto::getDetailNum).collect(Collectors.toList()));
        vipFriendService.apply(apply);
        assertEquals(2, jdbc.queryForObject("select count(*) from tel_add_friend_task_detail where biz_id = ? and status = 0",
                Integer.class, bizId));

        // Binds tel2 to the logged-in user on crm. The allocation query is then expected to return
        // one entry with two users.
        crm.bind(bizId, tel2, bizId + 1);
        List<VipAllocDto> alloc = vipFriendService.queryAlloc(request("alloc", tel1, tel2));
        assertEquals(1, alloc.size());
        assertEquals(2, alloc.get(0).getUsers().size());

        // The device is logged in before the one-click add. The new number shares tel1's last
        // eight digits with prefix 137 and adds a third detail.
        device.login(robot);
        OneClickAddReqDto oneClick = new OneClickAddReqDto();
        TelAndRemarkDto tel = new TelAndRemarkDto();
        tel.setTel("137" + tel1.substring(3));
        oneClick.setAddList(List.of(tel));
        vipFriendService.oneClickAdd(oneClick);
        assertEquals(3, jdbc.queryForObject("select count(*) from tel_add_friend_task_detail where biz_id = ?", Integer.class, bizId));
    }

    @Test
    void sendApproveAndExpire() {
        vipFriendService.add(request("jobs " + bizId, tel1, tel2));
        device.login(robot);
        // The send job is expected to issue one phone add request per number and to write one send
        // record each.
        vipAddFriendService.addFriendTask();
        assertEquals(2, device.requestsOf(robot).stream().filter(r -> r instanceof AddFriendByPhoneReq).count());
        // Ordering by tel descending puts the 139 number, tel1, first and the 138 number, tel2,
        // second.
        List<String> requestIds = jdbc.queryForList("select request_id from tel_add_friend_task_detail where biz_id = ? and status = 1 order by tel desc",
                String.class, bizId);
        assertEquals(2, requestIds.size());
        assertEquals(2, jdbc.queryForObject("select count(*) from vip_friend_send_record where biz_id = ?", Integer.class, bizId));

        // A contact relation whose remark mobiles hold tel1 is what the approve job matches; it
        // sets that detail to status 2 with the contact id.
        jdbc.update("insert into wework_contact_relation(corp_id, wework_user_id, contact_id, remark_mobiles, add_time) values (?, ?, ?, ?, now())",
                corpId, "uid" + userNum, "wm" + bizId, tel1);
        vipAddFriendService.addFriendApproveTask();
        assertEquals("wm" + bizId, jdbc.queryForObject("select contact_id from tel_add_friend_task_detail where tel = ? and biz_id = ? and status = 2",
                String.class, tel1, bizId));

        // A finished operation log with code 103 for tel2's request is expected to close it as
        // refused. The remark goes on the detail and a refusal note on the send record.
        jdbc.update("insert into link_op_log(request_id, status, response_body) values (?, 3, '{\"code\":103,\"msg\":\"refused\"}')", requestIds.get(1));
        vipAddFriendService.addFriendExpiredTask();
        assertEquals("对方拒绝添加", jdbc.queryForObject("select remark from tel_add_friend_task_detail where request_id = ? and status = 3",
                String.class, requestIds.get(1)));
        assertTrue(jdbc.queryForObject("select record_msg from vip_friend_send_record where request_id = ?", String.class,
                requestIds.get(1)).contains("拒绝"));
    }

    /**
     * Builds a task for the seeded member with the given numbers and a deadline one day ahead.
     * Set.of throws on repeated numbers, so the numbers must be distinct, and each remark is "r"
     * plus the number.
     */
    private VipAddFriendAddReqDto request(String name, String... tels) {
        VipAddFriendAddReqDto dto = new VipAddFriendAddReqDto();
        dto.setTaskName(name);
        dto.setTaskType(1);
        dto.setAddType(1);
        dto.setIsDistinct(0);
        dto.setAllocType(0);
        dto.setDeadline(new Date(System.currentTimeMillis() + 86_400_000L));
        dto.setWeworkUserNums(List.of(userNum));
        dto.setTelAndRemarkDtos(Set.of(tels).stream().map(t -> {
            TelAndRemarkDto tel = new TelAndRemarkDto();
            tel.setTel(t);
            tel.setRemark("r" + t);
            return tel;
        }).collect(Collectors.toSet()));
        return dto;
    }
}
