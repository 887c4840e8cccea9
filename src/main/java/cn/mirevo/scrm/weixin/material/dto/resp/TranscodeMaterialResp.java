/*
 * Pairs a material id with its transcoded url. Lombok adds a static factory of(materialId,
 * transcodeUrl).
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class TranscodeMaterialResp {

    private Long materialId;

    private String transcodeUrl;
}
