/*
 * Limits the search to one account, one fan and one staff user, and carries the text to find and
 * the page wanted.
 */
package cn.mirevo.scrm.weixin.message.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;

/**
 * 在一个粉丝与客服的聊天记录里搜索
 */
@Data
public class TalkHistorySearchReq {

    private String appId;

    private String openId;

    private Long userId;

    private String query;

    private PageDto pageDto;
}
