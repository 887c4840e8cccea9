package cn.mirevo.scrm.weixin.autoreply.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A change to an auto-reply.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AutoReplyModReq extends AutoReplyDto {

    private Long id;
}
