package cn.mirevo.scrm.weixin.sdk.entity.message.mass.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 删除群发：msg_id of the mass send; article_idx 0 (or absent) deletes every article.
 */
@Data
public class DelMassMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("msg_id")
    private String msgId;
}
