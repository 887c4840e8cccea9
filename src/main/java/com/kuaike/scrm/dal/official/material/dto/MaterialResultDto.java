package com.kuaike.scrm.dal.official.material.dto;

import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A material with, for a news, its sub-articles (sorted by position) and the WeChat media id it
 * was found by.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MaterialResultDto extends OfficialMaterial implements Comparable<MaterialResultDto> {

    private String mediaId;

    private List<MaterialResultDto> subNews;

    @Override
    public int compareTo(MaterialResultDto o) {
        return Integer.compare(getNum() == null ? 0 : getNum(), o.getNum() == null ? 0 : o.getNum());
    }

    private String transcodeUrl;
}
