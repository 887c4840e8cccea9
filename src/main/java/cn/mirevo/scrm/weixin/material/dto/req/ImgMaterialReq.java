/*
 * One image of a batch add: its url and the title to give it.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import lombok.Data;

@Data
public class ImgMaterialReq {

    private String url;

    private String title;
}
