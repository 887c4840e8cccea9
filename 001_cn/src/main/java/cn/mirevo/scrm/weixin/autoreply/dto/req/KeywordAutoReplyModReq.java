/*
 * Modify request that adds match way, keyword and question to the inherited modify fields.
 */
package cn.mirevo.scrm.weixin.autoreply.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class KeywordAutoReplyModReq extends AutoReplyModReq {
    private Integer matchWay;
    private String keyword;
    private String question;
}
