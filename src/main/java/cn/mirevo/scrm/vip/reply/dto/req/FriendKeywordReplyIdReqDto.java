/*
 * A request that names one friend reply by id, carrying the caller's scope fields inherited from
 * Operator.
 */
package cn.mirevo.scrm.vip.reply.dto.req;

import cn.mirevo.scrm.vip.reply.dto.Operator;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Names one friend reply.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class FriendKeywordReplyIdReqDto extends Operator {

    private Long id;
}
