/*
 * Result of a batch image add: an isValid flag plus a list of per-image checks.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import java.util.List;

import lombok.Data;

@Data
public class BatchAddImgMatResp {

    private Boolean isValid;

    private List<ImgMaterialCheckResp> list;
}
