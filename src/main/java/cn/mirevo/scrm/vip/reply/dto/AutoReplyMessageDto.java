package cn.mirevo.scrm.vip.reply.dto;

import com.kuaike.scrm.common.dto.jsmsg.UniformMsgDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One message of an auto-reply, in the order seq.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AutoReplyMessageDto extends UniformMsgDto {

    private Integer seq;
}
