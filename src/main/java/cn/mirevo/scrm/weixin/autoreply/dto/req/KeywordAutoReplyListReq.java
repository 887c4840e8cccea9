/*
 * Adds a keyword filter to AutoReplyListReq's account, sort and paging fields.
 */
package cn.mirevo.scrm.weixin.autoreply.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class KeywordAutoReplyListReq extends AutoReplyListReq {

    private String keyword;
}
