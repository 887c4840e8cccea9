/*
 * Request carrying just the official account appId, with Lombok accessors and Serializable
 * support.
 */
package cn.mirevo.scrm.weixin.template.req;

import java.io.Serializable;

import lombok.Data;

@Data
public class AppIdReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 公众号appId
     */
    private String appId;
}
