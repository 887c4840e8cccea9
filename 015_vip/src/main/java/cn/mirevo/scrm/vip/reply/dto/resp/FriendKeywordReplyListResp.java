/*
 * Paged response for the friend keyword reply list, holding one page of detail rows together with
 * its PageDto paging data.
 */
package cn.mirevo.scrm.vip.reply.dto.resp;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 「好友关键字」自动回复详情列表响应
 */
@Data
public class FriendKeywordReplyListResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FriendKeywordReplyDetailResp> list;

    private PageDto pageDto;
}
