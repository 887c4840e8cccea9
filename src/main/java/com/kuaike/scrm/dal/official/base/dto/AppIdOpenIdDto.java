/*
 * Pair of an official account appId and a fan's openId, with Lombok constructors and accessors.
 */
package com.kuaike.scrm.dal.official.base.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AppIdOpenIdDto {

    private String appId;

    private String openId;
}
