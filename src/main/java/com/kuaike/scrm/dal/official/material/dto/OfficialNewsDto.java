package com.kuaike.scrm.dal.official.material.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A sub-article of a news as published on an account: its row id and WeChat url.
 */
@Data
@AllArgsConstructor(staticName = "of")
public class OfficialNewsDto {

    private Long id;

    private String url;
}
