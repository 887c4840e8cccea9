/*
 * List row for a keyword auto-reply: the inherited list fields plus keyword, match way and
 * question, with Lombok equality including the parent's fields.
 */
package cn.mirevo.scrm.weixin.autoreply.dto.resp;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class KeywordAutoReplyListResp extends AutoReplyListResp {

    private static final long serialVersionUID = 1519014862097227299L;
    private String keyword;
    private Integer matchWay;
    private String question;
}
