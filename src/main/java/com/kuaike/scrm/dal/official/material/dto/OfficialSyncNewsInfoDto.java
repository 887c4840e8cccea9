package com.kuaike.scrm.dal.official.material.dto;

import lombok.Data;

@Data
public class OfficialSyncNewsInfoDto {

    private Long matId;

    private Long appId;

    private Long id;
}
