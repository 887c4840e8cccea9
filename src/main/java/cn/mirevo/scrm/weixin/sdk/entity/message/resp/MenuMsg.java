/*
 * A menu message: head and tail text around a list of MenuItem choices.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 菜单消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MenuMsg extends BaseRespMsg {

    private static final long serialVersionUID = 1L;

    @JsonProperty("head_content")
    private String headContent;

    /**
     * Starts as an empty list, so addItem works before any setter call; setting it to null makes
     * addItem throw.
     */
    @JsonProperty("list")
    private List<MenuItem> list = new ArrayList<>();

    @JsonProperty("tail_content")
    private String tailContent;

    public MenuMsg() {
        msgType = "msgmenu";
    }

    /**
     * Appends and returns this, so items can be chained.
     */
    public MenuMsg addItem(MenuItem item) {
        list.add(item);
        return this;
    }
}
