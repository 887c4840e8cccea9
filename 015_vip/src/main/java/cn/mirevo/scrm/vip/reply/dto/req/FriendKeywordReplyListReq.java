/*
 * Filters for listing friend keyword auto-replies: keyword text, account, user, trigger type,
 * update time range, sort order and paging, plus the operator fields inherited from Operator.
 */
package cn.mirevo.scrm.vip.reply.dto.req;

import cn.mirevo.scrm.vip.reply.dto.Operator;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 「好友关键字」自动回复List请求
 */
@Data
public class FriendKeywordReplyListReq extends Operator implements Serializable {

    private static final long serialVersionUID = 1L;

    private String keywordQuery;

    private String weworkId;

    private Long userId;

    private Integer rtype;

    private Date updateStartTime;

    private Date updateEndTime;

    /**
     * Defaults to 1 when the request leaves it out.
     */
    private Integer timeSort = 1;

    private PageDto pageDto;
}
