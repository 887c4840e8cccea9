/*
 * A news message whose articles link out; add appends Article entries, kept in insertion order in
 * the articles array.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 图文消息（点击跳转到外链）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class NewsMsg extends BaseRespMsg {

    private static final long serialVersionUID = 1L;

    /**
     * Initialized empty so add needs no setter first.
     */
    @JsonProperty("articles")
    private List<Article> articles = new ArrayList<>();

    public NewsMsg() {
        msgType = "news";
    }

    /**
     * Returns this so calls chain, e.g. new NewsMsg().add(a).add(b).
     */
    public NewsMsg add(Article article) {
        articles.add(article);
        return this;
    }
}
