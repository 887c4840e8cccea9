/*
 * Request body for adding a permanent news material; its articles list becomes the JSON articles
 * array.
 */
package cn.mirevo.scrm.weixin.sdk.entity.material.req;

import cn.mirevo.scrm.weixin.sdk.entity.material.dto.ArticleDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 新增永久图文素材
 */
@Data
public class AddNewsReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ArticleDto> articles;
}
