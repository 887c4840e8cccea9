package cn.mirevo.scrm.weixin.autoreply.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;

/**
 * The auto-replies of one account (or of all the caller manages), a page of them.
 */
@Data
public class AutoReplyListReq {

    private String appId;

    private String sort;

    private PageDto pageDto;
}
