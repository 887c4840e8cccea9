/*
 * A serializable row of the auto-reply list: the account, the creator and last updater with their
 * times, the type and text or material, and the articles of a news material built up through
 * addMaterial.
 */
package cn.mirevo.scrm.weixin.autoreply.dto.resp;

import cn.mirevo.scrm.weixin.common.dto.AppIdAndNameDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * An auto-reply as listed: its account, who made and changed it, and what it sends.
 */
@Data
public class AutoReplyListResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private AppIdAndNameDto app;

    private Integer type;

    private String message;

    private SimpleMaterialDto material;

    private ModifierDto creator;

    private Date createTime;

    private ModifierDto updator;

    private Date updateTime;

    /** the articles of a news material */
    private List<NewsMaterialResp> news = Lists.newArrayList();

    /**
     * Appends one article built from the arguments, keeping call order; news starts as an empty
     * list, so no setup is needed unless it was set to null.
     */
    public void addMaterial(Long id, String title, String author, String cover, String digest, String content) {
        NewsMaterialResp article = new NewsMaterialResp();
        article.setId(id);
        article.setTitle(title);
        article.setAuthor(author);
        article.setCover(cover);
        article.setDigest(digest);
        article.setContent(content);
        news.add(article);
    }
}
