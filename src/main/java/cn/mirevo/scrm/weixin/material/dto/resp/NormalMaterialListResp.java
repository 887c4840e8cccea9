package cn.mirevo.scrm.weixin.material.dto.resp;

import lombok.Data;

/**
 * 素材列表项
 */
@Data
public class NormalMaterialListResp {

    private Long id;

    private String title;

    private String url;

    private String[] titles;

    private String[] urls;

    private String materialType;

    private String content;
}
