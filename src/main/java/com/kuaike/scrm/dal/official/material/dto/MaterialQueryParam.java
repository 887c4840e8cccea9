package com.kuaike.scrm.dal.official.material.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 素材查询条件: by ids, or by text in the title or content
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MaterialQueryParam {

    private Collection<Long> ids;

    private String query;
}
