package com.kuaike.scrm.common.dto.addfriend;

import lombok.Data;

/**
 * The welcome message sent to a friend once added.
 */
@Data
public class TelAddFriendWelcomeDto {

    private String content;
}
