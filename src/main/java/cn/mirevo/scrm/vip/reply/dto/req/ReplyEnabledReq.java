package cn.mirevo.scrm.vip.reply.dto.req;

import cn.mirevo.scrm.vip.reply.dto.Operator;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Turns a reply on (enabled not 0) or off.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ReplyEnabledReq extends Operator {

    private Long id;
    private Integer enabled;
}
