/*
 * A card-coupon message naming a card by card_id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 卡券消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WxCardMsg extends BaseRespMsg {

    private static final long serialVersionUID = 1L;

    @JsonProperty("card_id")
    private String cardId;

    /**
     * A free-form map that Jackson writes as a nested JSON object under card_ext.
     */
    @JsonProperty("card_ext")
    private Map<String, Object> cardExt;

    /**
     * msgType is wxcard from construction.
     */
    public WxCardMsg() {
        msgType = "wxcard";
    }
}
