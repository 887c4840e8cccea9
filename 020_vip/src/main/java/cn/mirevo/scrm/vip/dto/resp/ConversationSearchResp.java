/*
 * Bundles a search's hits as three separate lists of contacts, group rooms and messages; Lombok
 * @Data supplies accessors, and it implements Serializable.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ConversationSearchResp implements Serializable {
    /**
     * 联系人信息
     */
    private List<SearchContactResp> contactList;

    /**
     * 群信息
     */
    private List<SearchRoomResp> weworkRoomList;

    /**
     * 消息信息
     */
    private List<SearchMsgResp> messageList;
}
