package com.kuaike.scrm.dal.vip.reply.dto;

import lombok.Data;

/**
 * An account binding of another reply that already has the keyword.
 */
@Data
public class ExistFriendKeywordDto {

    private Long autoReplyId;
    private Long autoReplyWeworkId;
}
