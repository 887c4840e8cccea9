/*
 * Serializable input for creating a QR code for an official account, carrying the appId, a numeric
 * sceneId, a string sceneStr and expireSeconds.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import lombok.Data;

import java.io.Serializable;

@Data
public class CreateQrcodeReqDto implements Serializable {
    private static final long serialVersionUID = 4124916061658984532L;

    /**
     * 公众号appId
     */
    private String appId;
    /**
     * 场景id
     */
    private Integer sceneId;
    /**
     * 场景值
     */
    private String sceneStr;
    /**
     * 过期时间
     */
    private Integer expireSeconds;

}
