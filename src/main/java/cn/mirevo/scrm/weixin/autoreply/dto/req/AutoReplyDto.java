package cn.mirevo.scrm.weixin.autoreply.dto.req;

import lombok.Data;

/**
 * What an auto-reply of an account sends: a text (message) or a material (materialId), by type
 * (AutoReplyMessageType).
 */
@Data
public class AutoReplyDto {

    private String appId;

    private Integer type;

    private String message;

    private Long materialId;
}
