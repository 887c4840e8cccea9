package cn.mirevo.scrm.weixin.material.dto.req;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 素材查询: by ids, or by text in the title or content
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MaterialCommonDtoReq {

    private Set<Long> ids;

    private String query;
}
