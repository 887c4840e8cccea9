/*
 * A dismiss message (type 1023) for a group the hosted account owns soft-deletes the group, its
 * member rows and the account's conversation with it. When the dismiss comes from an account of
 * another business, all rows stay in place.
 */
package cn.mirevo.scrm.vip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.mirevo.scrm.vip.dispatcher.WeworkMessageDispatcher;

import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 4: a group a hosted account is in is dismissed. */
class GroupMessageTest extends VipTest {

    @Autowired
    private WeworkMessageDispatcher dispatcher;

    /**
     * Seeds the group as owned by the hosted account, with two members and a group conversation,
     * so three tables hold rows for it.
     */
    private void seedRoom(String room) {
        jdbc.update("insert into vip_wework_report_chat_room(biz_id, chat_room_id, owner) values (?, ?, ?)", bizId, room, robot);
        jdbc.update("insert into vip_wework_chat_room_relation(chat_room_id, member_id) values (?, ?), (?, ?)", room, robot, room, "m1");
        jdbc.update("insert into vip_wework_conversation(biz_id, wework_id, con_id, con_type) values (?, ?, ?, 1)", bizId, robot, room);
    }

    /**
     * Returns min(is_deleted) for each table. That is 1 only when every row for the group is
     * deleted, and 0 when any row remains.
     */
    private List<Integer> deleted(String room) {
        return List.of(
                jdbc.queryForObject("select min(is_deleted) from vip_wework_report_chat_room where chat_room_id = ?", Integer.class, room),
                jdbc.queryForObject("select min(is_deleted) from vip_wework_chat_room_relation where chat_room_id = ?", Integer.class, room),
                jdbc.queryForObject("select min(is_deleted) from vip_wework_conversation where con_id = ?", Integer.class, room));
    }

    @Test
    void dismissedRoomIsRemoved() {
        seedAccount();
        String room = "g" + bizId;
        seedRoom(room);
        WeworkMessage dismiss = message(1, room, robot, 1023, "");
        dismiss.setOwner(robot);
        dispatcher.dispatch(dismiss);
        // All three tables show every row deleted.
        assertEquals(List.of(1, 1, 1), deleted(room));
    }

    @Test
    void roomOwnedByAnotherBusinessIsLeftAlone() {
        seedAccount();
        String room = "h" + bizId;
        seedRoom(room);
        // A second hosted account, registered under the next business id.
        seedAccount(bizId + 1, "o" + bizId, "v" + bizId);
        WeworkMessage dismiss = message(1, room, "o" + bizId, 1023, "");
        dismiss.setOwner("o" + bizId);
        dispatcher.dispatch(dismiss);
        // A dismiss reported by the other business's account deletes nothing in any of the three
        // tables.
        assertEquals(List.of(0, 0, 0), deleted(room));
    }
}
