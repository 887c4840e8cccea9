/*
 * Carries one conversation's messages, keyed by member and customer or group IDs; Lombok @Data
 * generates getters, setters, equals and hashCode.
 */
package cn.mirevo.scrm.vip.dto.resp;

import com.kuaike.scrm.common.dto.TalkerMessageRespDto;
import lombok.Data;

import java.util.List;

@Data
public class ConversationMsgResp {

    /**
     * 成员用户ID
     */
    private String weworkUserId;

    /**
     * 客户或群聊的用户ID或群ID
     */
    private String weworkId;

    private String talkerId;

    private List<TalkerMessageRespDto> talkerMsgList;
}
