/*
 * Lombok data holder pairing a media type string with a media group string.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import lombok.Data;

@Data
public class MaterialGroupItem {
    String mediaType;
    String mediaGroup;
}
