package com.kuaike.scrm.dal.vip.dto;

import lombok.Data;

/**
 * A member opened as a hosted account, with the digit id of its account.
 */
@Data
public class VipUserDto {

    private String weworkUserNum;
    private String weworkDigitId;
}
