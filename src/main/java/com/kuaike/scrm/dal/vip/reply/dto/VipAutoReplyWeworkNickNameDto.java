package com.kuaike.scrm.dal.vip.reply.dto;

import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReplyWework;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An account binding with the number and name of the member who owns the account.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VipAutoReplyWeworkNickNameDto extends VipAutoReplyWework {

    private String weworkUserNum;
    private String name;
}
