/*
 * Names one fan of one account by appId and openId, together with the keywords to look for in that
 * fan's messages.
 */
package cn.mirevo.scrm.weixin.message.dto.req;

import java.util.List;

import lombok.Data;

/**
 * 按关键词查询一个粉丝的消息
 */
@Data
public class KeywordsMsgReq {

    private String appId;

    private String openId;

    private List<String> keywords;

    /**
     * 10 when absent or negative
     */
    private Integer count;
}
