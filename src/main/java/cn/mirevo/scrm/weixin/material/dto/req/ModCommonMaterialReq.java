/*
 * Request to change a material's title, type, platforms, url, text or cover. Unlike the add
 * request, validate does not require platformType; it needs only the id and a non-blank type.
 */
package cn.mirevo.scrm.weixin.material.dto.req;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class ModCommonMaterialReq {

    private Long id;

    private String title;

    private String materialType;

    private Integer platformType;

    private String url;

    private String content;

    private String cover;

    public void validate() {
        Preconditions.checkArgument(id != null, "素材id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(materialType), "素材类型不能为空");
    }
}
