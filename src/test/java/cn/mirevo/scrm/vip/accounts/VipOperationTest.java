/*
 * Checks WeworkOperationService against the device with two accounts, a robot that logs in and one
 * that never does. It checks the online state by a single id, by a set and by a list, then adds a
 * friend by phone. An empty greeting is rejected, the online robot gets code 0 and the offline
 * account code 2. The robot's remaining daily quota then drops by one.
 */
package cn.mirevo.scrm.vip.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.link.common_dto.enums.OpType;
import cn.mirevo.scrm.vip.VipTest;
import cn.mirevo.scrm.vip.service.WeworkOperationService;
import cn.mirevo.standin.link.LinkDeviceStandIn;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 7: the hosted accounts' operations: online check, daily quota, adding a friend. */
class VipOperationTest extends VipTest {

    @Autowired
    private WeworkOperationService operations;
    @Autowired
    private LinkDeviceStandIn device;

    @Test
    void onlineQuotaAndAddFriend() {
        // other never logs in, so it is the offline account in every check.
        String other = robot + "x";
        assertFalse(operations.isOnline(bizId, robot));
        device.login(robot);
        assertTrue(operations.isOnline(bizId, robot));
        assertEquals(Map.of(robot, true, other, false), operations.onLineByWeworkIds(bizId, Set.of(robot, other)));
        assertEquals(Map.of(robot, true, other, false), operations.queryWeworkIsOnline(bizId, List.of(robot, other)));

        // An empty greeting fails with IllegalArgumentException before any request is sent.
        assertThrows(IllegalArgumentException.class, () -> operations.addFriendByPhone(bizId, corpId, robot, "13900000000", ""));
        assertEquals(0L, operations.addFriendByPhone(bizId, corpId, robot, "13900000000", "我是张三").getCode());
        assertEquals(2L, operations.addFriendByPhone(bizId, corpId, other, "13900000000", "我是张三").getCode());
        // Only the robot's successful add is counted, so its quota reads DAILY_ADD_FRIENDS − 1.
        assertEquals(LinkDeviceStandIn.DAILY_ADD_FRIENDS - 1,
                operations.ruleDataByWeworkIds(bizId, List.of(robot), OpType.OP_ADD_FRIEND).get(robot));
    }
}
