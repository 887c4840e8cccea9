package com.kuaike.scrm.dal.vip.dto;

import lombok.Data;

/**
 * A hosted account as the reply cache keeps it.
 */
@Data
public class CachedWeworkAccount {

    private String weworkDigitId;
    private Long bizId;
    private String corpId;
    private String corpDigitId;
    private String corpIdStr;
    private String weworkUserId;
    private String weworkUserNum;
}
