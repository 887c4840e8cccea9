/*
 * Filter for blacklist pages, read by BLACKLIST_WHERE and BLACKLIST_ORDER. Null or empty openId,
 * nickname and banReasonIdStrs are skipped, and a null pageDto returns all rows.
 */
package com.kuaike.scrm.dal.official.fans.dto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Collection;

import lombok.Data;

/**
 * 黑名单查询条件
 */
@Data
public class BlacklistQueryParam {

    private Collection<String> appIds;

    private String openId;

    /**
     * 按昵称模糊查询
     */
    private String nickname;

    /**
     * 调用方据此查出拉黑原因id, 放入 banReasonIdStrs
     */
    private String reason;

    /**
     * 拉黑原因id的包裹形式 ",id,", 匹配任一即可
     */
    private Collection<String> banReasonIdStrs;

    /**
     * true 按拉黑时间正序, 否则倒序
     */
    private Boolean banTimeAsc = false;

    private PageDto pageDto;
}
