/*
 * Carries only the url of an external image, with Lombok accessors.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import lombok.Data;

@Data
public class ExternalImageReq {

    private String url;
}
