/*
 * Lombok data holder that carries a material id, an app id and an id together.
 */
package com.kuaike.scrm.dal.official.material.dto;

import lombok.Data;

@Data
public class OfficialSyncNewsInfoDto {

    private Long matId;

    private String appId;

    private Long id;
}
