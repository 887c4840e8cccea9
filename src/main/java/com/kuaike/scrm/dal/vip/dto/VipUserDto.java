package com.kuaike.scrm.dal.vip.dto;

import java.util.Date;

import lombok.Data;

/**
 * A member opened as a hosted account, with the digit id of its account.
 */
@Data
public class VipUserDto {

    private String weworkUserNum;
    private String weworkDigitId;
    private String weworkUserName;
    private String avatar;
    private String corpName;
    private String vcode;
    private Date endTime;
}
