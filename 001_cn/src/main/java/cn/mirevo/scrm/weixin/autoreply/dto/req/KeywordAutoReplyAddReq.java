/*
 * Keyword auto-reply add request: the inherited reply fields plus match way, keyword and question,
 * with equality also covering the parent's fields.
 */
package cn.mirevo.scrm.weixin.autoreply.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class KeywordAutoReplyAddReq extends AutoReplyAddReq {
    /**
     * 匹配方式
     */
    private Integer matchWay;
    /**
     * 关键词
     */
    private String keyword;
    /**
     * 问题描述
     */
    private String question;
}
