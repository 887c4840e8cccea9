package cn.mirevo.scrm.weixin.material.dto.resp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The check of one image of a batch: the material made from it, its url, and why it was refused.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImgMaterialCheckResp {

    private Long id;

    private String url;

    private String errMsg;
}
