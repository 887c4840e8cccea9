package cn.mirevo.scrm.weixin.autoreply.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A new auto-reply.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AutoReplyAddReq extends AutoReplyDto {
}
