/*
 * Names the auto-reply to delete by its id.
 */
package cn.mirevo.scrm.weixin.autoreply.dto.req;

import lombok.Data;

@Data
public class AutoReplyDelReq {

    private Long id;
}
