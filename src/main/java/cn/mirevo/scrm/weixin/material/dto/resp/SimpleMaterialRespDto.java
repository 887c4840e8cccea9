/*
 * Holds a material's id, title and url, for brief references to a material.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import lombok.Data;

/**
 * 素材的简要信息
 */
@Data
public class SimpleMaterialRespDto {

    private Long id;

    private String title;

    private String url;
}
