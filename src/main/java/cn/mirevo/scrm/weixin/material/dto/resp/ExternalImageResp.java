/*
 * Carries an image's file name and url, with accessors generated by Lombok's @Data.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import lombok.Data;

@Data
public class ExternalImageResp {

    private String fileName;

    private String url;
}
