/*
 * Serves as this module's message request type, taking every field from MessageReqDto and adding
 * none.
 */
package cn.mirevo.scrm.vip.dto;

import com.kuaike.scrm.chat.dto.message.MessageReqDto;

import java.io.Serializable;

import lombok.Data;

@Data
public class VipWeworkMsgReq extends MessageReqDto implements Serializable {
    private static final long serialVersionUID = 3798864714762527103L;

}
